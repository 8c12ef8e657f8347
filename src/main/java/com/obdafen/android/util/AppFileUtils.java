package com.obdafen.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;

import com.obdafen.android.R;
import com.obdafen.android.components.MainActivity;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;

import java.io.File;

/**
 * The app's helpers for files, the device and the links that pages open.
 */
public class AppFileUtils {
    /** Whether the window draws under a translucent status bar, which needs a spacer. */
    public static boolean isTranslucentStatusSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean hasPushToken(Context context) {
        return !AppPreferences.getInstance(context).getToken().isEmpty();
    }

    /** Deletes the files in a folder; the folder stays. */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file.getPath());
            }
            file.delete();
        }
    }

    public static boolean isAlternateServer(Context context) {
        return AppConfig.serverType == AppConfig.SERVER_STAGING;
    }

    /** Whether the activity was started to open a link, which its extra linkUrl carries. */
    public static boolean isLinkLaunch(Context context) {
        return context instanceof Activity && ((Activity) context).getIntent().hasExtra("linkUrl");
    }

    public static boolean isTablet(Context context) {
        return context.getString(R.string.screen_type).equals("tablet");
    }

    /** Whether the app may write files; if not, asks for it and answers false. */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        return false;
    }

    /**
     * Opens a link a page asked for: one marked link=ext in the browser, one marked link=full on
     * the app's main screen, any other in the page's own view.
     */
    public static void openLink(Activity activity, Bundle extras, WebView view, String url) {
        Intent intent;
        if (url.contains("link=ext")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.contains("link=full")) {
            intent = new Intent(activity, MainActivity.class);
            intent.putExtra("linkUrl", url);
        } else {
            view.loadUrl(url);
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** Opens a page of another site (finding an id, a new password, joining) in the browser. */
    public static void openExternal(Activity activity, WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
