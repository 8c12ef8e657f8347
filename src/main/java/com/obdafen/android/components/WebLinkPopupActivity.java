/*
 * Shows a web page in a WebView popup, optionally sized from intent extras, and gives the page a
 * JavaScript bridge so it can open links, close the popup, return data to the caller or report a
 * login result. Bridge callbacks post messages to a Handler, which loads URLs or reacts to login
 * outcomes through loadPushInfo, alert popups and finish. A custom WebViewClient decides for each
 * navigation whether the WebView loads it, another activity or the store opens it, or it is
 * dropped, and it reports load errors.
 */
package com.obdafen.android.components;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AppVersion;
import com.obdafen.android.R;
import com.obdafen.android.web.WebChromeClientImpl;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.android.util.AppFileUtils;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.android.bridge.WebViewerBridge;

import java.net.URISyntaxException;

public class WebLinkPopupActivity extends BaseActivity {

    private WebViewerBridge jsBridge = null;
    private WebView webView = null;

    /**
     * Created with the no-argument Handler constructor inside onCreate, so it is bound to the main
     * looper and every message it handles runs on the UI thread.
     */
    private MessageHandler messageHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblink_popup);
        webView = findViewById(R.id.wv_popup);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PopupWebViewClient());
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        // On API 21 and later an HTTPS page may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Fixes page text at 100% so the system font scale does not change the popup layout.
        if (Build.VERSION.SDK_INT > 14) {
            webView.getSettings().setTextZoom(100);
        }


        Intent intent = getIntent();
        String url = intent.getStringExtra("linkUrl");
        String popupType = intent.getStringExtra("popupType");
        String popupWidth = intent.getStringExtra("popupWidth");
        String popupHeight = intent.getStringExtra("popupHeight");
        // For a "half" popup both size extras must be integer strings in dp, because
        // Integer.valueOf throws otherwise; e.g. 300 at density 2.5 gives floor(750.0) = 750 px.
        if (popupType != null && popupType.equals("half")) {
            int mWidth = (int) Math.floor(Integer.valueOf(popupWidth) * webView.getResources().getDisplayMetrics().density);
            int mHeight = (int) Math.floor(Integer.valueOf(popupHeight) * webView.getResources().getDisplayMetrics().density);

            // The existing layout params are changed in place before the first layout pass, so the
            // new size takes effect without calling setLayoutParams.
            webView.getLayoutParams().width = mWidth;
            webView.getLayoutParams().height = mHeight;
        }

        webView.loadUrl(url);
        jsBridge = new WebViewerBridge(this);
        jsBridge.setListener(jsListener);
        // Page scripts reach the bridge as the global object "ebsTVApp"; its callbacks go to
        // jsListener.
        webView.addJavascriptInterface(jsBridge, "ebsTVApp");

        messageHandler = new MessageHandler();
    }

    @Override
    public void onBackPressed() {
        // Stops any load still running before the activity closes.
        webView.stopLoading();
        super.onBackPressed();
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, so calls that touch the WebView or
     * show UI are posted to messageHandler instead of run here.
     */
    private WebViewerBridge.WebViewerBridgeListener jsListener = new WebViewerBridge.WebViewerBridgeListener() {

        @Override
        public void onLinkOpen(String url) {
            Message message = messageHandler.obtainMessage(MessageHandler.MSG_WEBVIEW_URL);
            message.getData().putString("url", url);

            messageHandler.sendMessage(message);
        }

        @Override
        public void onPopupExit(String data) {
            Logger.log("EBS TV", "[WebLinkPopupListener][popExit] param : " + data);
            // Non-empty data goes back to the caller as RESULT_OK with the "popupData" extra;
            // otherwise no result is set and the caller gets the default RESULT_CANCELED.
            if (data != null && !data.equals("")) {
                Intent intent = new Intent();
                intent.putExtra("popupData", data);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }

        @Override
        public void onLoginResult(int resultCode, int errCode) {
            Logger.log("EBS_TV", "[WebLinkPopupListener][onLoginResult] resultCode : " + resultCode + ", errorCode : " + errCode);

            // Codes 1, 2 and 3 map directly to the handler's LOGIN_* values, and 0 carries errCode
            // in arg1; any other code is ignored.
            if (resultCode == 1) {
                messageHandler.sendEmptyMessage(MessageHandler.LOGIN_SUCCESS);
            } else if (resultCode == 2) {
                messageHandler.sendEmptyMessage(MessageHandler.LOGIN_FAILED);
            } else if (resultCode == 3) {
                messageHandler.sendEmptyMessage(MessageHandler.LOGIN_RETRY);
            } else if (resultCode == 0) {
                Message message = messageHandler.obtainMessage();
                message.what = MessageHandler.LOGIN_ERROR;
                message.arg1 = errCode;

                messageHandler.sendMessage(message);
            }
        }

        @Override
        public void onPopupClose() {
            Logger.log("EBS TV", "[WebLinkPopupListener][popClose] start");
            finish();
        }

        @Override
        public void onVodReload() {
            Logger.log("EBS TV", "[WebLinkPopupListener][vodReload] start");
            finish();
        }
    };

    class MessageHandler extends Handler {

        /**
         * Kept at 700 so it cannot clash with the login codes 0 to 3, which share the same what
         * field.
         */
        public static final int MSG_WEBVIEW_URL = 700;

        public static final int LOGIN_ERROR = 0;
        public static final int LOGIN_SUCCESS = 1;
        public static final int LOGIN_FAILED = 2;
        public static final int LOGIN_RETRY = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WEBVIEW_URL:
                    // The handler already runs on the main looper, so runOnUiThread executes the
                    // load at once; an empty or missing URL is ignored.
                    if (msg != null && webView != null) {
                        final String url = msg.getData().getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(url);
                                }
                            });
                        }
                    }
                    break;

                case LOGIN_ERROR:
                    showLoginError(msg.arg1);
                    break;

                // Success tells the page the login completed, then passes finish to loadPushInfo
                // as its pending action.
                case LOGIN_SUCCESS:
                    if (jsBridge != null) {
                        jsBridge.onLoginComplete();
                    }

                    loadPushInfo(false, new PendingAction() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                // Failure passes the first-login popup to loadPushInfo instead of closing.
                case LOGIN_FAILED:
                    loadPushInfo(false, new PendingAction() {
                        @Override
                        public void run() {
                            showFirstLoginPopup();
                        }
                    });
                    break;

                // A retry refreshes push info with no follow-up action.
                case LOGIN_RETRY:
                    loadPushInfo(false, null);
                    break;
            }
        }
    }

    private class PopupWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.log("EBS TV", "[WebLinkPopupActivity][onPageStarted] url =" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log("EBS_TV", "[WebLinkPopupActivity][onPageFinished] url =" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Returning true keeps the WebView from loading the URL itself. Checks run in order:
         * sharing links, the two in-app link markers, then any other non-null URL, so a URL
         * matching an earlier marker never reaches the scheme handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("EBS TV", "[WebLinkPopupActivity][WebViewClientClass] shouldOverrideUrlLoading : " + url);
            if (url != null && url.contains("kakaolink")) {
                // Dropping the "intent:" prefix lets the rest parse as a plain URI; if no app can
                // handle it the WebView shows the store page instead.
                String kakaoUrl = url.replace("intent:", "");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kakaoUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    view.loadUrl("https://play.google.com/store/apps/details?id=com.kakao.talk");
                }
                return true;
            } else if (url != null && url.contains("mypage/main?click=myFavorite&link=full")) {
                // Without the permission the URL is swallowed: nothing loads and the popup stays
                // open.
                if (AppFileUtils.checkPermission(WebLinkPopupActivity.this)) {
                    AppFileUtils.openLink(WebLinkPopupActivity.this, null, view, url);
                    finish();
                }
                return true;
            } else if (url != null && url.contains("?link=ext")) {
                if (AppFileUtils.checkPermission(WebLinkPopupActivity.this)) {
                    AppFileUtils.openLink(WebLinkPopupActivity.this, null, view, url);
                    finish();
                }
                return true;
            } else if (url != null) {
                try {
                    // Plain web links go to openLink and the popup stays open, unlike the two
                    // marker cases above.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        AppFileUtils.openLink(WebLinkPopupActivity.this, null, view, url);
                        return true;
                    }

                    // Non-web schemes are handed to external apps or to the store
                    Intent intent;
                    try {
                        // A URL that cannot be parsed as an intent URI is returned as false, so
                        // the WebView tries to load it.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        return false;
                    }

                    try {
                        // If no activity resolves the intent the link is dropped; otherwise only
                        // its data string is reopened as a plain ACTION_VIEW intent.
                        if (url.toLowerCase().startsWith("ispmobile")) {

                            if (getPackageManager().resolveActivity(intent, 0) == null) {
                                return true;
                            }

                            Uri uri = Uri.parse(intent.getDataString());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        } else if (url.toLowerCase().startsWith("market://")) {
                            try {

                                String installUrl = Uri.parse(url).getQueryParameter("id");
                                if (installUrl != null && !AppVersion.isInstalled(WebLinkPopupActivity.this, installUrl)) {
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    if (intent != null) {
                                        startActivity(toBrowsableIntent(intent));
                                    }
                                }
                                return true;
                            } catch (URISyntaxException ex) {
                                return false;
                            }
                        } else {
                            String packageInfo = intent.getPackage();
                            if (packageInfo != null && !AppVersion.isInstalled(WebLinkPopupActivity.this, packageInfo)) {
                                String installUrl = "market://details?id=" + packageInfo;
                                Uri uri = Uri.parse(installUrl);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;
                            }

                            // "intent" URLs are reparsed and restricted through toBrowsableIntent;
                            // other schemes open as a plain ACTION_VIEW of the raw URL.
                            if (url.toLowerCase().startsWith("intent")) {
                                Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                if (i != null) {
                                    startActivity(toBrowsableIntent(i));
                                }
                            } else {
                                Uri uri = Uri.parse(url);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }

                            return true;
                        }
                    } catch (ActivityNotFoundException e) {
                        return false;
                    } catch (URISyntaxException e) {
                        return false;
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                    return true;
                }
            }
            // Reached only for a null URL.
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and later the request form delegates to the String form, so both paths
            // share one rule set.
            return shouldOverrideUrlLoading(view, String.valueOf(request.getUrl()));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Failures on "intent:" URLs are expected for app links and are not reported.
            if (!failingUrl.contains("intent:")) {
                ErrorReporter.report(view, isTabletScreen(), failingUrl);
                Log.d("EBS Payment Log", "fail url = " + failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            ErrorReporter.report(view, isTabletScreen(), request.getUrl().toString());
            Log.d("EBS Payment Log", "fail url = " + request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Missing favicon requests are not reported, but every HTTP error is still logged.
            if (request.getUrl().toString() == null || !request.getUrl().toString().contains("/favicon.ico")) {
                ErrorReporter.report(view, isTabletScreen(), request.getUrl().toString());
            }
            Log.d("EBS Payment Log", "fail url = " + request.getUrl().toString());
        }
    }

    /**
     * Adds BROWSABLE and clears the explicit component and selector, so only activities whose
     * intent filters accept browsable links can receive it; the same intent object is changed and
     * returned.
     */
    private static Intent toBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= 15) {
            intent.setSelector(null);
        }
        return intent;
    }

    private void showLoginError(int errorCode) {
        String title = getString(R.string.popup_login_title);
        String errMsg;
        // Codes 1 to 3 pick specific messages; any other value, such as 0, shows the generic
        // failure text.
        if (errorCode == 1) {
            errMsg = getString(R.string.popup_login_longtime_unused_msg);
        } else if (errorCode == 2) {
            errMsg = getString(R.string.popup_login_not_sns_msg);
        } else if (errorCode == 3) {
            errMsg = getString(R.string.popup_login_id_pw_failed_msg);
        } else {
            errMsg = getString(R.string.popup_login_failed_msg);
        }

        AlertPopup popup = new AlertPopup(this, title, errMsg, 1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the confirm button clears the stored login id, password and logged-in flag;
                // other buttons leave them as they are.
                if (v.getTag().equals(AlertPopup.CONFIRM)) {
                    AppPreferences.getInstance().setLoginId("");
                    AppPreferences.getInstance().setLoginPassword("");
                    AppPreferences.getInstance().setLoggedIn(false);
                }
            }
        });
        popup.show();
    }

    private void showFirstLoginPopup() {
            String title = getString(R.string.popup_first_login_title);
            String errMsg = getString(R.string.popup_first_login_msg);
            AlertPopup popup = new AlertPopup(this, title, errMsg, 1, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming tells the page the login completed and closes the popup;
                        // other buttons leave it open.
                        if (v.getTag().equals(AlertPopup.CONFIRM)) {
                            if (jsBridge != null) {
                                jsBridge.onLoginComplete();
                            }

                            finish();
                        }
                    }
            });

            popup.show();
    }

}
