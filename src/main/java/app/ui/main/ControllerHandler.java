package app.ui.main;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

/**
 * Handles main-thread messages for the main screen by matching what against four codes held in
 * MainScreenState: show or hide the main view, or open a URI or a text link. Show and hide share
 * lastDialogTime, which debounces hiding, and the URI and text paths share the pendingAction
 * counter.
 */
public final class ControllerHandler extends Handler {
    public final MainScreenState controller;

    public ControllerHandler(MainScreenState mainScreenState) {
        // Bound to the main looper, so every branch touches views on the UI thread.
        super(Looper.getMainLooper());
        this.controller = mainScreenState;
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        MainScreenState mainScreenState = this.controller;
        if (what == mainScreenState.showMessageWhat) {
            mainScreenState.lastDialogTime = System.currentTimeMillis();
            MainScreenState.setMainViewVisible(mainScreenState, true);
        } else if (what == mainScreenState.hideMessageWhat) {
            // A hide within 300 ms of the last show is dropped: a show at 1000 ms and a hide at
            // 1200 ms give 200, so the view stays visible.
            if (System.currentTimeMillis() - mainScreenState.lastDialogTime > 300) {
                MainScreenState.setMainViewVisible(mainScreenState, false);
            }
        } else if (what == mainScreenState.urlMessageWhat) {
            Object obj = message.obj;
            Uri uri = obj != null ? (Uri) obj : null;
            // retries are capped at five before the counter is reset
            if (uri == null || mainScreenState.pendingAction >= 5) {
                mainScreenState.pendingAction = 0;
                return;
            }
            mainScreenState.pendingAction++;
            mainScreenState.handleUri(uri);
        } else if (what == mainScreenState.textMessageWhat) {
            Object obj = message.obj;
            String text = obj != null ? obj.toString() : null;
            // Null or empty text resets the counter the same way reaching the limit does, so the
            // next link counts from zero.
            if (text == null || text.length() == 0 || mainScreenState.pendingAction >= 5) {
                mainScreenState.pendingAction = 0;
                return;
            }
            mainScreenState.pendingAction++;
            // The text is loaded into the play fragment's WebView only when queueDeepLink returns
            // true and that fragment exists.
            if (mainScreenState.queueDeepLink((Uri) null, text)) {
                PlayAppFragment fragment = mainScreenState.findPlayAppFragment();
                if (fragment != null) {
                    ((WebView) fragment.getBinding().webView).loadUrl(text);
                }
            }
        }
    }
}
