/*
 * Retrofit callback shared by the three push requests, where action tells which one: 0 for save, 1
 * for load, and any other value for the token update. Failures are logged in every case, and only
 * the load request also passes FALSE to pushStatus. Successful responses go to different
 * view-model holders: the save body to pushInfo, the load status to pushStatus, and the token
 * status to tokenStatus.
 */
package app.settings.listeners;

import androidx.lifecycle.MutableLiveData;

import com.obdafen.android.data.model.PushInfoModel;
import com.obdafen.android.data.model.TokenInfoModel;
import com.obdafen.android.ui.settings.SettingViewModel;

import logging.Logger2;
import logs.Logs;
import runtime.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SettingApiCallback implements Callback {
    /**
     * The tasks pass 0, 1 and 2; any value other than 0 or 1 takes the default branches.
     */
    public final int action;
    public final SettingViewModel viewModel;

    public SettingApiCallback(SettingViewModel viewModel, int action) {
        this.action = action;
        this.viewModel = viewModel;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        switch (this.action) {
            case 0:
                StringUtils.checkParameterNotNull("call", call);
                StringUtils.checkParameterNotNull("t", t);
                Logs.logger.getClass();
                // Logged with an empty argument array, so neither the call nor the throwable
                // reaches the log.
                Logger2.log(new Object[0]);
                return;
            case 1:
                StringUtils.checkParameterNotNull("call", call);
                StringUtils.checkParameterNotNull("t", t);
                Logs.logger.getClass();
                Logger2.log(new Object[0]);
                // The load request is the only one whose failure reaches an observer.
                this.viewModel.pushStatus.k(Boolean.FALSE);
                return;
            default:
                StringUtils.checkParameterNotNull("call", call);
                StringUtils.checkParameterNotNull("t", t);
                Logs.logger.getClass();
                Logger2.log(new Object[0]);
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (this.action) {
            case 0:
                StringUtils.checkParameterNotNull("call", call);
                StringUtils.checkParameterNotNull("response", response);
                // A non-2xx status or a null body leaves pushInfo untouched and logs nothing.
                if (response.isSuccessful() && response.body() != null) {
                    this.viewModel.pushInfo.k(response.body());
                    return;
                }
                return;
            case 1:
                StringUtils.checkParameterNotNull("call", call);
                StringUtils.checkParameterNotNull("response", response);
                Logs.logger.getClass();
                // The HTTP status code, e.g. 200 or 404, is the only value logged.
                Logger2.log(new Object[]{Integer.valueOf(response.code())});
                if (response.isSuccessful()) {
                    MutableLiveData mutableLiveData = this.viewModel.pushStatus;
                    PushInfoModel pushInfoModel = (PushInfoModel) response.body();
                    // A 2xx with a body passes its status, and a 2xx without one passes null; any
                    // other code, e.g. 500, falls through to FALSE below.
                    mutableLiveData.k(pushInfoModel != null ? Boolean.valueOf(pushInfoModel.getStatus()) : null);
                    return;
                }
                this.viewModel.pushStatus.k(Boolean.FALSE);
                return;
            default:
                StringUtils.checkParameterNotNull("call", call);
                StringUtils.checkParameterNotNull("response", response);
                // As in the save branch, error codes and empty bodies are dropped without logging.
                if (response.isSuccessful() && response.body() != null) {
                    MutableLiveData mutableLiveData2 = this.viewModel.tokenStatus;
                    TokenInfoModel tokenInfoModel = (TokenInfoModel) response.body();
                    mutableLiveData2.k(tokenInfoModel != null ? Boolean.valueOf(tokenInfoModel.getStatus()) : null);
                    return;
                }
                return;
        }
    }
}
