package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view: a WebView with the settings every page of the app needs (JavaScript and
 * the page's local storage).
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
        applySettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySettings();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySettings();
    }

    private void applySettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
