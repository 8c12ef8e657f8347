package com.obdafen.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obdafen.common.preference.AppPreferences;

/**
 * This app's version, the logged-in user, and whether another app is installed.
 */
public class AppVersion {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The logged-in user's id in plain text, decrypted with the device key; "" when none. */
    public static String getUserId() {
        String stored = AppPreferences.getInstance().getLoginId();
        if (stored.isEmpty()) {
            return "";
        }
        try {
            return new Cipher(DeviceInfo.getInstance().getDeviceKey()).decrypt(stored);
        } catch (Exception e) {
            return "";
        }
    }
}
