/*
 * Coroutine body that starts the splash version check. It reads the view model's ApiRepository,
 * asks its apiService for a check with "android" and "4.2.4", and enqueues that call with a
 * VersionCheckCallback built on the same view model and activity. create makes a fresh instance
 * for each continuation, and f runs one such instance at once.
 */
package app.splash;

import N3.j_2;

import a4.p_2;

import com.obdafen.android.ui.splash.SplashActivity;
import com.obdafen.android.ui.splash.SplashViewModel;
import com.google.android.gms.internal.measurement.h2_2;

import repository.ApiRepository;

public final class SplashFetchCoroutine extends T3.g_2 implements p_2 {
    public final SplashViewModel viewModel;
    public final SplashActivity activity;

    public SplashFetchCoroutine(SplashViewModel viewModel, SplashActivity activity, R3.d_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
        this.activity = activity;
    }

    @Override
    public final R3.d_2 create(Object scope, R3.d_2 continuation) {
        return new SplashFetchCoroutine(viewModel, activity, continuation);
    }

    @Override
    public final Object f(Object scope, Object completion) {
        // f builds a new instance rather than reusing this one, so each run gets its own
        // continuation.
        SplashFetchCoroutine splashFetchCoroutine = (SplashFetchCoroutine) create(scope, (R3.d_2) completion);
        j_2 unit = j_2.a;
        splashFetchCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        ApiRepository apiRepository = viewModel.repository;
        apiRepository.getClass();
        // enqueue does not wait for the reply, so this returns j_2.a at once and the outcome
        // reaches VersionCheckCallback later.
        apiRepository.apiService.checkVersion("android", "4.2.4").enqueue(new VersionCheckCallback(viewModel, activity));
        return j_2.a;
    }
}
