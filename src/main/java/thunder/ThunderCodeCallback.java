/*
 * Receives the reply to the code request and either publishes a ThunderCodeModel to the view
 * model's live data or hands the failure to the view model's retry or give-up routine. The retry
 * counter lives on the view model and is shared by all callbacks: a delivered model resets it to
 * 0, onRetry adds one, and each failure path compares it with 3. onRetry also starts a fresh
 * FetchThunderCodeSuspend, which builds a new instance of this class, so each request attempt gets
 * its own callback.
 */
package thunder;

import androidx.lifecycle.ViewModelKt;

import internal.StringUtils;

import com.obdafen.android.data.model.ThunderCodeErrorResponse;
import com.obdafen.android.data.model.ThunderCodeModel;
import com.obdafen.android.data.model.ThunderCodeResponse;
import com.obdafen.android.ui.thunder.ThunderCodeActivity;
import com.obdafen.android.ui.thunder.ThunderCodeViewModel;

import dialog.DialogButtonListener;

import coroutines.BuildersKt;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import log.Logs;

import network.RetrofitFactory;

import logger.Logger2;

public final class ThunderCodeCallback implements Callback<ThunderCodeResponse>, DialogButtonListener {

    public final ThunderCodeViewModel viewModel;
    public final String code;
    public final ThunderCodeActivity activity;

    public ThunderCodeCallback(ThunderCodeViewModel viewModel, ThunderCodeActivity activity, String code) {
        this.viewModel = viewModel;
        this.activity = activity;
        this.code = code;
    }

    /**
     * Holds the same state as the other constructor; only the parameter order differs.
     */
    public ThunderCodeCallback(ThunderCodeViewModel viewModel, String code, ThunderCodeActivity activity) {
        this.viewModel = viewModel;
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onPause() {
        viewModel.thunderCodeApiColdOffCall.k(true);
    }

    @Override
    public void onRetry() {
        viewModel.retryCount++;
        StringUtils.checkNotNullParameter("code", code);
        // The new block receives a null completion and is passed, with the view model's scope, to
        // BuildersKt.i.
        BuildersKt.i(ViewModelKt.getViewModelScope(viewModel),null, new FetchThunderCodeSuspend(viewModel,code,activity,null),3);
    }

    @Override
    public void onFailure(Call<ThunderCodeResponse> call, Throwable t) {
        StringUtils.checkNotNullParameter("call", call);
        StringUtils.checkNotNullParameter("t", t);
        call.toString();
        t.toString();
        Logs.logger.getClass();
        Logger2.log();
        // With retryCount at 0, 1 or 2 the view model is asked to retry; at 3 or more the failure
        // handler runs instead.
        if (this.viewModel.retryCount < 3) {
            ThunderCodeViewModel.retryThunderCodeApi(this.viewModel, this.activity,code);
        } else {
            ThunderCodeViewModel.onThunderCodeApiFailed(this.viewModel, this.activity);
        }
    }

    @Override
    public void onResponse(Call<ThunderCodeResponse> call, Response<ThunderCodeResponse> response) {
        StringUtils.checkNotNullParameter("call", call);
        StringUtils.checkNotNullParameter("response", response);
        if (response.isSuccessful()) {
            ThunderCodeResponse body = response.body();
            if (body != null) {
                // A body that is neither a ThunderCodeModel nor a ThunderCodeErrorResponse matches
                // neither branch, so nothing is published and no retry or failure handler runs.
                if (body instanceof ThunderCodeModel) {
                    this.viewModel.thunderCodeModelLiveData.k(body);
                    this.viewModel.retryCount = 0;
                } else if (body instanceof ThunderCodeErrorResponse) {
                    if (this.viewModel.retryCount < 3) {
                        ThunderCodeViewModel.retryThunderCodeApi(this.viewModel, this.activity, code);
                    } else {
                        ThunderCodeViewModel.onThunderCodeApiFailed(this.viewModel, this.activity);
                    }
                }
            } else if (this.viewModel.retryCount < 3) {
                ThunderCodeViewModel.retryThunderCodeApi(this.viewModel, this.activity,code);
            } else {
                ThunderCodeViewModel.onThunderCodeApiFailed(this.viewModel, this.activity);
            }
        } else if (response.errorBody() == null) {
            if (this.viewModel.retryCount < 3) {
                ThunderCodeViewModel.retryThunderCodeApi(this.viewModel, this.activity, code);
            } else {
                ThunderCodeViewModel.onThunderCodeApiFailed(this.viewModel, this.activity);
            }
        } else {
            ResponseBody errorBody = response.errorBody();
            StringUtils.checkNotNull(errorBody);
            Object convert;
            try {
                // The error body is parsed as a ThunderCodeErrorResponse with a converter from a
                // Retrofit built over a new OkHttpClient.
                convert = RetrofitFactory.create(new OkHttpClient()).responseBodyConverter(ThunderCodeErrorResponse.class, ThunderCodeErrorResponse.class.getAnnotations()).convert(errorBody);
            } catch (IOException e) {
                // The helper throws before returning, so the IOException propagates unchanged; the
                // throw keyword only tells the compiler that this path ends.
                throw rethrowUnchecked(e);
            }
            if (convert == null) {
                if (this.viewModel.retryCount < 3) {
                    ThunderCodeViewModel.retryThunderCodeApi(this.viewModel, this.activity,code);
                } else {
                    ThunderCodeViewModel.onThunderCodeApiFailed(this.viewModel, this.activity);
                }
            } else {
                ThunderCodeResponse thunderCodeResponse = (ThunderCodeResponse) convert;
                // The converted error body takes the same model, error and fall-through branches
                // as a successful body.
                if (thunderCodeResponse instanceof ThunderCodeModel) {
                    this.viewModel.thunderCodeModelLiveData.k(thunderCodeResponse);
                    this.viewModel.retryCount = 0;
                } else if (thunderCodeResponse instanceof ThunderCodeErrorResponse) {
                    if (this.viewModel.retryCount < 3) {
                        ThunderCodeViewModel.retryThunderCodeApi(this.viewModel, this.activity, code);
                    } else {
                        ThunderCodeViewModel.onThunderCodeApiFailed(this.viewModel, this.activity);
                    }
                }
            }
        }
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generic casts are erased, so this cast never fails and the original checked exception is
        // thrown as is.
        throw (T) thrown;
    }
}
