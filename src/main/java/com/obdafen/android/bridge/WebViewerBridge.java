package com.obdafen.android.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.obdafen.common.preference.AppPreferences;

/**
 * The bridge a web page calls as window.ebsTVApp in the web viewer and the web popup: it opens a
 * link, leaves the popup with data, closes it, reports a login result or asks for a VOD reload.
 * Each call reaches the listener on the activity's main thread.
 */
public class WebViewerBridge {
    /** What the page asked for. */
    public interface WebViewerBridgeListener {
        void onLinkOpen(String url);

        void onPopupExit(String data);

        /** resultCode 1 success, 2 first login, 3 retry, 0 failure with errorCode 1, 2 or 3. */
        void onLoginResult(int resultCode, int errorCode);

        void onPopupClose();

        void onVodReload();
    }

    private final Activity activity;
    private WebViewerBridgeListener listener;

    public WebViewerBridge(Activity activity) {
        this.activity = activity;
    }

    public void setListener(WebViewerBridgeListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void linkOpen(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLinkOpen(url);
            }
        });
    }

    @JavascriptInterface
    public void popExit(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPopupExit(data);
            }
        });
    }

    @JavascriptInterface
    public void loginResult(final int resultCode, final int errorCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoginResult(resultCode, errorCode);
            }
        });
    }

    @JavascriptInterface
    public void popClose() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPopupClose();
            }
        });
    }

    @JavascriptInterface
    public void vodReload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onVodReload();
            }
        });
    }

    /** The app's answer to a successful login on the page: the user is now logged in. */
    public void onLoginComplete() {
        AppPreferences.getInstance(activity).setLoggedIn(true);
    }
}
