/*
 * Handles the outcome of the splash version check and the buttons of the dialogs that follow it. A
 * VersionCheckModel, decoded from either a successful body or an error body, goes to
 * viewModel.versionCheckResult and resets retryCount to 0. Every other outcome shows the retry
 * dialog while retryCount is below 3 and the error dialog after that. The positive button raises
 * retryCount and launches a new SplashFetchCoroutine, so each retry comes back through this class;
 * the negative button passes TRUE to finishApp.
 */
package app.splash;

import androidx.lifecycle.S_2;

import com.obdafen.android.data.model.VersionCheckErrorResponse;
import com.obdafen.android.data.model.VersionCheckModel;
import com.obdafen.android.data.model.VersionCheckResponse;
import com.obdafen.android.ui.splash.SplashActivity;
import com.obdafen.android.ui.splash.SplashViewModel;

import dialog.DialogButtonListener;

import j4.u_2;

import network.RetrofitFactory;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VersionCheckCallback implements Callback, DialogButtonListener {
    public final SplashViewModel viewModel;
    public final SplashActivity activity;

    public VersionCheckCallback(SplashViewModel viewModel, SplashActivity activity) {
        this.viewModel = viewModel;
        this.activity = activity;
    }

    @Override
    public void onNegativeClick() {
        viewModel.finishApp.k(Boolean.TRUE);
    }

    @Override
    public void onPositiveClick() {
        // The increment must come before the relaunch because it is what ends the loop: at
        // retryCount 2 a retry makes it 3, and the next failure shows the error dialog instead of
        // another retry.
        viewModel.retryCount++;
        u_2.i(S_2.g(viewModel), null, new SplashFetchCoroutine(viewModel, activity, null), 3);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        b4.f_2.f("call", call);
        b4.f_2.f("t", t);
        Z.a_2 forest = t4.a_2.a;
        call.toString();
        t.toString();
        Object[] args = new Object[0];
        forest.getClass();
        Z.a_2.s(args);
        // A network failure follows the same rule as a bad reply: a retryCount below 3 means
        // another retry is offered.
        if (viewModel.retryCount < 3) {
            SplashViewModel.showRetryDialog(viewModel, activity);
        } else {
            SplashViewModel.showErrorDialog(viewModel, activity);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            b4.f_2.f("call", call);
            b4.f_2.f("response", response);
            if (response.isSuccessful()) {
                VersionCheckResponse body = (VersionCheckResponse) response.body();
                // A null body shows a dialog here and then reaches the type checks below, where it
                // matches neither type and the method returns.
                if (body == null) {
                    if (viewModel.retryCount < 3) {
                        SplashViewModel.showRetryDialog(viewModel, activity);
                    } else {
                        SplashViewModel.showErrorDialog(viewModel, activity);
                    }
                }
                if (body instanceof VersionCheckModel) {
                    viewModel.versionCheckResult.k(body);
                    viewModel.retryCount = 0;
                    return;
                } else if (body instanceof VersionCheckErrorResponse) {
                    if (viewModel.retryCount < 3) {
                        SplashViewModel.showRetryDialog(viewModel, activity);
                        return;
                    } else {
                        SplashViewModel.showErrorDialog(viewModel, activity);
                        return;
                    }
                } else {
                    return;
                }
            }
            // A non-2xx reply can still carry a version model in its error body, so that body is
            // decoded rather than treated as a plain failure. retryCount is read once here and
            // used for every check that follows.
            int retryCount = viewModel.retryCount;
            if (response.errorBody() == null) {
                if (retryCount < 3) {
                    SplashViewModel.showRetryDialog(viewModel, activity);
                    return;
                } else {
                    SplashViewModel.showErrorDialog(viewModel, activity);
                    return;
                }
            }
            ResponseBody errorBody = response.errorBody();
            b4.f_2.c(errorBody);
            // Decodes the error body with a VersionCheckErrorResponse converter from a freshly
            // built RetrofitFactory instance; a checked IOException from convert is rethrown
            // unchanged through sneakyThrow.
            Object convert = RetrofitFactory.create(new OkHttpClient())
                    .responseBodyConverter(VersionCheckErrorResponse.class,
                    VersionCheckErrorResponse.class.getAnnotations()).convert(errorBody);
            if (convert == null) {
                if (retryCount < 3) {
                    SplashViewModel.showRetryDialog(viewModel, activity);
                    return;
                } else {
                    SplashViewModel.showErrorDialog(viewModel, activity);
                    return;
                }
            }
            VersionCheckResponse decoded = (VersionCheckResponse) convert;
            if (decoded instanceof VersionCheckModel) {
                viewModel.versionCheckResult.k(decoded);
                viewModel.retryCount = 0;
            } else if (decoded instanceof VersionCheckErrorResponse) {
                if (retryCount < 3) {
                    SplashViewModel.showRetryDialog(viewModel, activity);
                } else {
                    SplashViewModel.showErrorDialog(viewModel, activity);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from the converter) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
