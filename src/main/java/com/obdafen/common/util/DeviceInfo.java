package com.obdafen.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's key: a UUID made once from the device's Android id and then kept. It is sent as
 * the mobile id and is the key that protects the stored login credentials.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private DeviceInfo(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DeviceInfo(appContext);
        }
        return instance;
    }

    /** The instance made by init, which the app calls at start-up. */
    public static DeviceInfo getInstance() {
        return instance;
    }

    /** A UUID for this device, from its Android id, or a new random one where it has none. */
    public String getDeviceUuid() {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public boolean saveDeviceKey(String uuid) {
        return prefs.edit().putString("deviceKey", uuid).commit();
    }

    /** The saved device key, or "" before saveDeviceKey. */
    public String getDeviceKey() {
        return prefs.getString("deviceKey", "");
    }
}
