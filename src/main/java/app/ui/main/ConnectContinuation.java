/*
 * A coroutine body that, when run, opens an ad prompt dialog on the main screen's activity and
 * passes a PushSettingCallback of kind 0 to receive the answer. It finishes in one step without
 * suspending.
 */
package app.ui.main;

import app.mobile.DialogHelper;

import com.google.android.gms.internal.measurement.h2_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConnectContinuation extends SuspendLambda implements Function2 {
    public final MainScreenState controller;

    public ConnectContinuation(MainScreenState mainScreenState, Continuation continuation) {
        super(2, continuation);
        this.controller = mainScreenState;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ConnectContinuation(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke builds a fresh copy bound to the new completion and runs its body at once
        // with Unit as the resumed value.
        return ((ConnectContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        MainScreenState mainScreenState = this.controller;
        new DialogHelper(mainScreenState.activity).showAdPrompt(new PushSettingCallback(0, mainScreenState), true);
        return Unit.INSTANCE;
    }
}
