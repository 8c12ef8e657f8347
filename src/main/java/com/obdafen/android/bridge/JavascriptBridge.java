package com.obdafen.android.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Cipher;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.util.Logger;

/**
 * The login page's bridge, exposed to it as ebsTVApp. The page reports its login result and asks
 * to close; on a successful login it hands over the id, password and whether to keep the login,
 * which are stored encrypted with the device key for the launcher's auto-login.
 */
public class JavascriptBridge {

    /** what: 1 success, 2 first login, 3 as the page sends it, 0 failure with arg1 its error code. */
    public interface JavascriptBridgeListener {
        void onMessage(int what, int arg1);

        void onClose();
    }

    private final WebView webView;
    private JavascriptBridgeListener listener;

    public JavascriptBridge(WebView webView) {
        this.webView = webView;
    }

    public void setListener(JavascriptBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * The page's login result: 1 success, 2 first login, 0 failure (errorCode 1 long unused, 2 not
     * SNS, 3 wrong id or password). With 1 or 2 the login is stored before the app is told.
     */
    @JavascriptInterface
    public void loginResult(int result, int errorCode, String userId, String password, boolean keepLogin) {
        if (result == 1 || result == 2) {
            try {
                Cipher cipher = new Cipher(DeviceInfo.getInstance().getDeviceKey());
                AppPreferences prefs = AppPreferences.getInstance();
                prefs.setLoginId(cipher.encrypt(userId));
                prefs.setLoginPassword(cipher.encrypt(password));
                prefs.setAutoLogin(keepLogin);
                prefs.setLoggedIn(true);
            } catch (Exception e) {
                Logger.log("EBS_TV", "[JavascriptBridge] login not stored: " + e);
            }
        }
        if (listener != null) {
            listener.onMessage(result, errorCode);
        }
    }

    /** The page's close button. */
    @JavascriptInterface
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /** Tells the page that the app has taken the login: it runs the page's loginCompleted(). */
    public void onLoginCompleted() {
        webView.evaluateJavascript("if (typeof loginCompleted === 'function') { loginCompleted(); }", null);
    }
}
