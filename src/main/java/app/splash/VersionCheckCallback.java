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

/**
 * Handles the version-check reply and also listens to the retry and error dialogs. A retry passes
 * on this view model, so the retry count carries across attempts.
 */
public final class VersionCheckCallback implements Callback, DialogButtonListener {
    public final SplashViewModel viewModel;
    public final SplashActivity activity;

    public VersionCheckCallback(SplashViewModel splashViewModel, SplashActivity splashActivity) {
        this.viewModel = splashViewModel;
        this.activity = splashActivity;
    }

    @Override
    public void onNegativeClick() {
        // Declining posts TRUE to finishApp, asking the splash screen to close.
        viewModel.finishApp.k(Boolean.TRUE);
    }

    @Override
    public void onPositiveClick() {
        SplashViewModel splashViewModel = viewModel;
        // The count is raised before fetching again. Failures below 3 offer a retry and from 3 on
        // show the error dialog, so the user gets at most three retry prompts.
        splashViewModel.retryCount++;
        SplashActivity splashActivity = activity;
        // Starts a new fetch coroutine. The callback it enqueues shares this view model, so the
        // raised count is what the next failure sees.
        u_2.i(S_2.g(splashViewModel), null, new SplashFetchCoroutine(splashViewModel, splashActivity, null), 3);
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        b4.f_2.f("call", call);
        b4.f_2.f("t", th);
        Z.a_2 forest = t4.a_2.a;
        call.toString();
        th.toString();
        Object[] args = new Object[0];
        forest.getClass();
        Z.a_2.s(args);
        SplashViewModel splashViewModel = viewModel;
        int i = splashViewModel.retryCount;
        SplashActivity splashActivity = activity;
        // A network failure follows the same limit: under three attempts offer a retry, otherwise
        // show the error dialog.
        if (i < 3) {
            SplashViewModel.showRetryDialog(splashViewModel, splashActivity);
        } else {
            SplashViewModel.showErrorDialog(splashViewModel, splashActivity);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            b4.f_2.f("call", call);
            b4.f_2.f("response", response);
            boolean isSuccessful = response.isSuccessful();
            SplashActivity splashActivity = activity;
            SplashViewModel splashViewModel = viewModel;
            if (isSuccessful) {
                VersionCheckResponse response2 = (VersionCheckResponse) response.body();
                // A null body shows a dialog here, then fails both type checks below and returns
                // through the last else without publishing a result.
                if (response2 == null) {
                    int i = splashViewModel.retryCount;
                    if (i < 3) {
                        SplashViewModel.showRetryDialog(splashViewModel, splashActivity);
                    } else {
                        SplashViewModel.showErrorDialog(splashViewModel, splashActivity);
                    }
                }
                if (response2 instanceof VersionCheckModel) {
                    // Only a VersionCheckModel is published. A good answer resets the count, so a
                    // later failure again gets three retry prompts.
                    splashViewModel.versionCheckResult.k(response2);
                    splashViewModel.retryCount = 0;
                    return;
                } else if (response2 instanceof VersionCheckErrorResponse) {
                    int i2 = splashViewModel.retryCount;
                    if (i2 < 3) {
                        SplashViewModel.showRetryDialog(splashViewModel, splashActivity);
                        return;
                    } else {
                        SplashViewModel.showErrorDialog(splashViewModel, splashActivity);
                        return;
                    }
                } else {
                    return;
                }
            }
            // A non-2xx reply can still carry a body. It is decoded as VersionCheckErrorResponse
            // and then sent on by its actual type, like a success body.
            int i3 = splashViewModel.retryCount;
            if (response.errorBody() == null) {
                if (i3 < 3) {
                    SplashViewModel.showRetryDialog(splashViewModel, splashActivity);
                    return;
                } else {
                    SplashViewModel.showErrorDialog(splashViewModel, splashActivity);
                    return;
                }
            }
            ResponseBody errorBody = response.errorBody();
            b4.f_2.c(errorBody);
            // Builds a new converter from a new client for each error reply. convert can throw
            // IOException, which the catch below rethrows without wrapping.
            Object convert = RetrofitFactory.create(new OkHttpClient())
                    .responseBodyConverter(VersionCheckErrorResponse.class,
                    VersionCheckErrorResponse.class.getAnnotations()).convert(errorBody);
            if (convert == null) {
                if (i3 < 3) {
                    SplashViewModel.showRetryDialog(splashViewModel, splashActivity);
                    return;
                } else {
                    SplashViewModel.showErrorDialog(splashViewModel, splashActivity);
                    return;
                }
            }
            VersionCheckResponse response3 = (VersionCheckResponse) convert;
            if (response3 instanceof VersionCheckModel) {
                splashViewModel.versionCheckResult.k(response3);
                splashViewModel.retryCount = 0;
            } else if (response3 instanceof VersionCheckErrorResponse) {
                if (i3 < 3) {
                    SplashViewModel.showRetryDialog(splashViewModel, splashActivity);
                } else {
                    SplashViewModel.showErrorDialog(splashViewModel, splashActivity);
                }
            }
        } catch (Throwable thrown) {
            // Converter and cast failures leave the callback as thrown instead of showing a
            // dialog.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from the converter) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
