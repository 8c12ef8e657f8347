package com.obdafen.mediaplayer.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AnimationBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Helpers of the player's views and captions: caption download, time text, dp and drawables.
 */
public class PlayerUtils {
    private static final int TIMEOUT_MS = 10000;

    /**
     * Downloads a caption file (an http, https or file address) into filesDir/smi and returns its
     * file name there; "" when it can't be had. Runs on the caller's thread.
     */
    public static String loadCaptionFile(Context context, String path) {
        try {
            URL url = new URL(path);
            String name = new File(url.getPath()).getName();
            if (name.isEmpty()) return "";
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            File dir = new File(context.getFilesDir(), "smi");
            if (!dir.isDirectory() && !dir.mkdirs()) return "";
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return name;
        } catch (IOException e) {
            return "";
        }
    }

    /** Bookmarks are kept per user, so they are offered once logged in. */
    public static boolean isBookmarkEnabled() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    public static int dpToPx(float dp) {
        return AnimationBinder.dpToPx(dp);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return AnimationBinder.getDrawable(context, drawableRes);
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
