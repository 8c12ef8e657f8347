/*
 * Runs as a coroutine step that creates a ConfigUpdateLayoutListener for the activity's root view,
 * stores it in onGlobalLayoutListener and adds it to the view tree observer. As in the other
 * coroutine steps here, invoke builds a fresh step for the completion and runs invokeSuspend at
 * once with Unit. The body finishes in one pass.
 */
package app.ui.main;

import coroutineimpl.ContinuationImpl;
import coroutinecore.Continuation;

import functions.Function2;

import results.Unit;

import android.view.ViewTreeObserver;

import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.h2_2;

import bindingbase.BindingUtils;

import checks.StringUtils;

public final class GlobalLayoutRegistrar extends ContinuationImpl implements Function2 {
    public final MainActivity activity;

    public GlobalLayoutRegistrar(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new GlobalLayoutRegistrar(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GlobalLayoutRegistrar) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        MainActivity mainActivity = this.activity;
        BindingUtils bindingUtils = mainActivity.binding;
        // binding must be assigned before this step runs, or the uninitialized-property error is
        // thrown.
        if (bindingUtils == null) {
            StringUtils.throwUninitializedProperty("binding");
            throw null;
        }
        // The observer is captured once and handed to the listener, so the listener removes itself
        // from the same observer it was added to.
        ViewTreeObserver viewTreeObserver = bindingUtils.root.getViewTreeObserver();
        mainActivity.onGlobalLayoutListener = new ConfigUpdateLayoutListener(mainActivity, viewTreeObserver);
        viewTreeObserver.addOnGlobalLayoutListener(mainActivity.onGlobalLayoutListener);
        return Unit.INSTANCE;
    }
}
