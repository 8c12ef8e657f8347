package com.obdafen.android.util;

import android.webkit.WebView;

import com.obdafen.util.Logger;

/**
 * Shows the app's local error page (phone or tablet) in a web view whose page failed to load.
 */
public class ErrorReporter {
    public static final String PHONE_ERROR_PAGE = "file:///android_asset/error_phone.html";
    public static final String TABLET_ERROR_PAGE = "file:///android_asset/error_tablet.html";

    public static void report(WebView view, boolean isTablet, String failingUrl) {
        Logger.log("EBS_TV", "[ErrorReporter] load failed : " + failingUrl);
        view.loadUrl(isTablet ? TABLET_ERROR_PAGE : PHONE_ERROR_PAGE);
    }
}
