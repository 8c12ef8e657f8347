/*
 * Runs as a coroutine step that hooks the activity's banner list to the banner-section handler, so
 * that later list updates show or hide the home-screen banners. create copies the step for a new
 * continuation. invoke builds a fresh copy and runs it at once with Unit. invokeSuspend does all
 * its work in one pass, never suspends and returns Unit.
 */
package app.ui.main;

import coroutineimpl.ContinuationImpl;
import coroutinecore.Continuation;

import functions.Function2;

import results.Unit;

import com.obdafen.android.ui.banner.BannerViewModel;
import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.h2_2;

import checks.StringUtils;

public final class BannerViewModelCollector extends ContinuationImpl implements Function2 {
    public final MainActivity activity;

    public BannerViewModelCollector(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new BannerViewModelCollector(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((BannerViewModelCollector) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        MainActivity mainActivity = this.activity;
        BannerViewModel bannerViewModel = mainActivity.bannerViewModel;
        // bannerViewModel must be assigned before this step runs, or the uninitialized-property
        // error is thrown. The throw null stops control from going past this branch.
        if (bannerViewModel == null) {
            StringUtils.throwUninitializedProperty("bannerViewModel");
            throw null;
        }
        // Variant 2 of MainActivityObserver is its banner-list handler. It is wrapped in a
        // LambdaObserver and registered with the activity passed as owner.
        MainActivityObserver bannerObserver = new MainActivityObserver(mainActivity, 2);
        LambdaObserver lambdaObserver = new LambdaObserver(bannerObserver, 0);
        bannerViewModel.bannerList.observe(mainActivity, lambdaObserver);
        return Unit.INSTANCE;
    }
}
