package com.obdafen.android.components;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdafen.android.bridge.WebViewerBridge;

import java.util.Collections;
import java.util.Map;

/** Plays the part of the page and of the WebView engine, which run nothing under Robolectric. */
class WebPage {
    private final WebView view;

    WebPage(WebView view) {
        this.view = view;
    }

    String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The engine has loaded the page last asked for. */
    void loaded() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, view.getUrl(), null);
        client.onPageFinished(view, view.getUrl());
    }

    /** The user taps a link to url on the page; true when the app took it over. */
    boolean tap(String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url));
    }

    /** Loading url failed with the engine's error code. */
    void fails(String url, int errorCode) {
        shadowOf(view).getWebViewClient().onReceivedError(view, request(url), error(errorCode));
    }

    /** A part of the page (an image, a script) at url failed: with an HTTP error status, then with the engine's error code. */
    void partFails(String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedHttpError(view, request(url, false), new WebResourceResponse("image/png", "UTF-8", 404, "Not Found", null, null));
        client.onReceivedError(view, request(url, false), error(-2));
    }

    private static WebResourceError error(final int errorCode) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return errorCode;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR";
            }
        };
    }

    /** The page's script calls the app's ebsTVApp bridge. */
    WebViewerBridge bridge() {
        return (WebViewerBridge) shadowOf(view).getJavascriptInterface("ebsTVApp");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
