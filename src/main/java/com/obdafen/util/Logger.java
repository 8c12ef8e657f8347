package com.obdafen.util;

import android.util.Log;

/**
 * The app's log: a tag and a message to android.util.Log, with one switch for all of it.
 */
public class Logger {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }
}
