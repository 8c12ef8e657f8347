package com.obdafen.android.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obdafen.android.watch.EbsTvProvider;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * The app's end of the watch link: on a Samsung device it binds the watch provider and hands it
 * the app's state and each push notice.
 */
public class AppModuleInitializer {
    private static AppModuleInitializer instance;

    private final Context appContext;
    private EbsTvProvider provider;
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            provider = ((EbsTvProvider.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            provider = null;
        }
    };

    private AppModuleInitializer(Context appContext) {
        this.appContext = appContext;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized AppModuleInitializer getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AppModuleInitializer(appContext);
        }
        return instance;
    }

    /** The instance made by init, which the app calls at start-up. */
    public static AppModuleInitializer getInstance() {
        return instance;
    }

    /** Binds the watch provider, on Samsung devices. */
    public void initialize() {
        if (!bound && SsdkVendorCheck.isSamsungDevice()) {
            bound = appContext.bindService(new Intent(appContext, EbsTvProvider.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Tells the watch whether the app is on screen. */
    public void setForeground(boolean foreground) {
        if (provider != null) {
            provider.sendAppStatus(foreground);
        }
    }

    /** Tells the watch that the kids watching time has run out. */
    public void sendKidsExpire() {
        if (provider != null) {
            provider.sendKidsExpire();
        }
    }

    /** Passes a push notice (type 0 programme, 1 notice) on to the watch. */
    public void saveNotification(long time, int type, String content, String link) {
        if (provider != null) {
            provider.sendAlarm(time, type, content, link);
        }
    }
}
