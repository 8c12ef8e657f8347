/*
 * Replaces the WebView's built-in JavaScript alert and confirm dialogs with AlertPopup, answering
 * the page's waiting JsResult from the popup's button. Both methods return true to tell the
 * WebView the app handles the dialog and will settle the result itself.
 */
package com.obdafen.android.web;

import android.app.Activity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obdafen.android.R;
import com.obdafen.android.components.popup.AlertPopup;

/**
 * Shows a page's JavaScript alert and confirm as the app's own alert popup.
 */
public class WebChromeClientImpl extends WebChromeClient {
    private final Activity activity;

    public WebChromeClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Type 1 has only an OK button, so its click confirms.
        new AlertPopup(activity, activity.getString(R.string.web_alert_title), message, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm();
            }
        }).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new AlertPopup(activity, activity.getString(R.string.web_alert_title), message, 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer, and equals against the boxed CONFIRM picks OK; Cancel,
                // tagged CANCEL, cancels.
                if (v.getTag().equals(AlertPopup.CONFIRM)) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        }).show();
        return true;
    }
}
