/*
 * Coroutine step that sends a push-settings map to the API's save endpoint. create copies the view
 * model and map onto a new continuation, and invoke runs that copy's invokeSuspend directly,
 * returning Unit. The body only enqueues the Retrofit call. Its outcome arrives later in
 * SettingApiCallback action 0, which on success passes the response body to pushInfo.
 */
package app.settings.listeners;

import functions.Function2;

import com.obdafen.android.ui.settings.SettingViewModel;
import com.google.android.gms.internal.measurement.h2_2;

import coroutines.Continuation;
import suspension.ContinuationImpl;
import data.ThunderRepository;
import lang.Unit;

import java.util.Map;

public final class SavePushSettingsTask extends ContinuationImpl implements Function2 {
    public final SettingViewModel viewModel;
    /**
     * Typed Object but always a Map, since the constructor takes only a Map and both create and
     * invokeSuspend cast it back.
     */
    public final Object params;

    public SavePushSettingsTask(SettingViewModel viewModel, Map params, Continuation continuation) {
        super(continuation);
        this.viewModel = viewModel;
        this.params = params;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new SavePushSettingsTask(this.viewModel, (Map) this.params, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SavePushSettingsTask savePushSettingsTask = (SavePushSettingsTask) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        savePushSettingsTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        SettingViewModel settingViewModel = this.viewModel;
        ThunderRepository thunderRepository = settingViewModel.repository;
        thunderRepository.getClass();
        // enqueue returns immediately, so Unit comes back before the server answers.
        thunderRepository.api.savePushSettings((Map) this.params).enqueue(new SettingApiCallback(settingViewModel, 0));
        return Unit.INSTANCE;
    }
}
