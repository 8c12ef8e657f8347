package com.obdafen.testing;

import android.app.Application;

import com.obdafen.android.EBSApplication;
import com.obdafen.android.components.BaseActivity;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.common.font.FontManager;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Cipher;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.manager.MediaManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The app's state for tests that start a screen past the launcher. */
public class TestApp {
    /**
     * Clears the app's static state, which outlives a Robolectric test, as a new process would have
     * it: the activity stack, the exit request, the watch receiver and the player.
     */
    public static void newProcess() {
        BaseActivity.getActivityStack().clear();
        setStatic(BaseActivity.class, "exitRequested", false);
        setStatic(EBSApplication.class, "watchReceiver", null);
        setStatic(EBSApplication.class, "watchHandler", null);
        setStatic(MediaManager.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the launcher sets up before any other screen: the app's singletons and the device key. */
    public static Application started() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app);
        FontManager.init(app);
        DeviceInfo.init(app);
        AppModuleInitializer.init(app);
        PlayerConfig.init(app);
        DeviceInfo.getInstance().saveDeviceKey(DeviceInfo.getInstance().getDeviceUuid());
        return app;
    }

    /** A user logged in as the login page leaves one: the credentials kept under the device key. */
    public static void loggedIn(String id, String password, boolean autoLogin) throws Exception {
        Cipher cipher = new Cipher(DeviceInfo.getInstance().getDeviceKey());
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLoginId(cipher.encrypt(id));
        prefs.setLoginPassword(cipher.encrypt(password));
        prefs.setAutoLogin(autoLogin);
        prefs.setLoggedIn(true);
    }
}
