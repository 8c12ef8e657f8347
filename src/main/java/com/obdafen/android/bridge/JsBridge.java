package com.obdafen.android.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.obdafen.common.preference.AppPreferences;

/**
 * The `ebsTVApp` bridge of the launcher's hidden pages: the device-info page and the auto-login
 * page call it; the listener hears them on the main thread. A login result also sets whether the
 * user is logged in.
 */
public class JsBridge {
    public interface JsBridgeListener {
        void onLoginPageInit();

        /** result 1 is success; otherwise errorCode tells why the login failed. */
        void onLoginComplete(int result, int errorCode);

        void onDeviceInfoComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private JsBridgeListener listener;

    public void setListener(JsBridgeListener listener) {
        this.listener = listener;
    }

    /** The auto-login page is ready for the credentials (setAppLogin). */
    @JavascriptInterface
    public void loginPageInit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoginPageInit();
            }
        });
    }

    @JavascriptInterface
    public void loginComplete(final int result, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppPreferences.getInstance().setLoggedIn(result == 1);
                if (listener != null) listener.onLoginComplete(result, errorCode);
            }
        });
    }

    /** The device-info page has registered this device and its user log. */
    @JavascriptInterface
    public void deviceInfoComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDeviceInfoComplete();
            }
        });
    }
}
