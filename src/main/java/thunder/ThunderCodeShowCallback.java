/*
 * Turns the reply to the show request into one boolean handed to thunderCodeShowApiColdOffCall.
 * The value is true only for a successful response whose body's shwYn is exactly "Y", and false
 * for failures, unsuccessful responses, empty bodies and any other value.
 */
package thunder;

import internal.StringUtils;

import com.obdafen.android.data.model.ThunderCodeShowModel;
import com.obdafen.android.ui.thunder.ThunderCodeViewModel;

import dialog.DialogButtonListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import log.Logs;

import logger.Logger2;

public final class ThunderCodeShowCallback  implements Callback<ThunderCodeShowModel>, DialogButtonListener {

    public final ThunderCodeViewModel viewModel;

    public ThunderCodeShowCallback(ThunderCodeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onPause() {
    }

    /**
     * Hands true to thunderCodeApiColdOffCall, the field the code-request callback uses, not the
     * show field; onPause does nothing.
     */
    @Override
    public void onRetry() {
        viewModel.thunderCodeApiColdOffCall.k(true);
    }

    @Override
    public void onFailure(Call<ThunderCodeShowModel> call, Throwable t) {
        StringUtils.checkNotNullParameter("call", call);
        StringUtils.checkNotNullParameter("t", t);
        Logs.logger.getClass();
        Logger2.log();
        this.viewModel.thunderCodeShowApiColdOffCall.k(false);
    }

    @Override
    public void onResponse(Call<ThunderCodeShowModel> call, Response<ThunderCodeShowModel> response) {
        StringUtils.checkNotNullParameter("call", call);
        StringUtils.checkNotNullParameter("response", response);
        if (!response.isSuccessful() || response.body() == null) {
            this.viewModel.thunderCodeShowApiColdOffCall.k(false);
            return;
        }
        Logs.logger.getClass();
        Logger2.log(response.body());
        // The comparison is case-sensitive and tolerates null, so "y", "N" or a null shwYn all
        // give false.
        this.viewModel.thunderCodeShowApiColdOffCall.k(response.body() != null && "Y".equals(response.body().getShwYn()));
    }

}
