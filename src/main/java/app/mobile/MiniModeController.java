/*
 * Tracks whether a second web view is shown as a small, draggable window over the main web view,
 * and moves it between that mini mode and full screen. updateMiniModePosition docks the mini view
 * in the main view's bottom-right corner and notifies its page. restoreFullScreen undoes the
 * sizing and turns dragging off, and closeWebView blanks and hides the view. Every method does
 * nothing while views is null. This class never assigns miniWidth or miniHeight, and it only ever
 * sets miniMode to false.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdafen.android.ui.main.MainActivity;

import app.deeplink.ActionPrefix;
import intrinsics.FloatRef;
import intrinsics.StringUtils;
import app.ui.main.MainActivityNavigator;
import minimode.MiniModeViews;

public final class MiniModeController {

    /**
     * Holds the main and mini web views; while it is null, each method returns without effect.
     */
    public MiniModeViews views;

    public boolean miniMode;

    /**
     * Read, together with miniHeight, only in updateMiniModePosition, to size the corner margin
     * and offset.
     */
    public int miniWidth;

    public int miniHeight;

    /**
     * With ignoreWhenMini true, a call made in mini mode returns with nothing changed. Otherwise
     * mini mode is left first, so the view is back at full size before it is blanked.
     */
    public final void closeWebView(boolean ignoreWhenMini) {
        MiniModeViews views = this.views;
        if (views != null) {
            WebView miniWebView = (WebView) views.miniWebView;
            if (this.miniMode) {
                if (ignoreWhenMini) {
                    return;
                }
                restoreFullScreen();
            }
            this.miniMode = false;
            miniWebView.loadUrl("about:blank");
            // The rest runs only if the view was not already gone, so a second close does not
            // start the activity again.
            if (miniWebView.getVisibility() != View.GONE) {
                miniWebView.setVisibility(View.GONE);
                MiniModeViews currentViews = this.views;
                String url;
                if (currentViews != null) {
                    url = ((WebView) currentViews.mainWebView).getUrl();
                } else {
                    url = null;
                }
                // Reopen the show title screen when the main view is on the play app page
                if (url != null && url.length() != 0 && url.equals(WebViewHelper.baseUrl.concat("playApp/main"))) {
                    // Starts MainActivity with the show-title deep link, using the mini view's
                    // context.
                    MainActivityNavigator mainActivityNavigator = MainActivity.Companion;
                    Context context = miniWebView.getContext();
                    StringUtils.checkNotNullExpressionValue("getContext(...)", context);
                    mainActivityNavigator.getClass();
                    Intent intent = MainActivityNavigator.createIntent(context);
                    intent.setData(Uri.parse(ActionPrefix.PLAY_SHOW_TITLE.value));
                    miniWebView.getContext().startActivity(intent);
                }
            }
        }
    }

    public final void updateMiniModePosition() {
        if (this.miniMode) {
            MiniModeViews views = this.views;
            if (views != null) {
                View mainView = (WebView) views.mainWebView;
                View miniView = (WebView) views.miniWebView;
                int width = mainView.getWidth();
                int height = mainView.getHeight();
                int miniWidth = this.miniWidth;
                // Dock the mini view to the bottom-right corner with a small margin
                miniView.setTranslationX((float) width - (miniWidth / 20 + miniWidth));
                int miniHeight = this.miniHeight;
                // The vertical margin also comes from miniWidth. With a height of 1920, miniWidth
                // 400 and miniHeight 300, translationY is 1920 - (20 + 300) = 1600.
                miniView.setTranslationY((float) height - (this.miniWidth / 20 + miniHeight));
                MiniModeViews currentViews = this.views;
                if (currentViews != null) {
                    WebView miniWebView = (WebView) currentViews.miniWebView;
                    if (this.miniMode) {
                        // Tells the page in the mini view that positioning is finished by running
                        // its playAppMiniModeComplete function.
                        miniWebView.loadUrl("javascript:playAppMiniModeComplete()");
                    }
                }
            }
        }
    }

    public final void restoreFullScreen() {
        MiniModeViews views = this.views;
        if (views != null) {
            View miniWebView = (WebView) views.miniWebView;
            // Cleared first, so later calls to closeWebView or updateMiniModePosition treat the
            // view as full screen.
            this.miniMode = false;
            ViewGroup.LayoutParams layoutParams = miniWebView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                miniWebView.setLayoutParams(layoutParams);
            }
            ViewGroup.LayoutParams layoutParams2 = miniWebView.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                miniWebView.setLayoutParams(layoutParams2);
            }
            // The position is reset because dragging moves the view through setX and setY.
            miniWebView.setX(0.0f);
            miniWebView.setY(0.0f);
            setDragEnabled(false);
        }
    }

    public final void setDragEnabled(boolean enabled) {
        MiniModeViews views = this.views;
        if (views != null) {
            View miniWebView = (WebView) views.miniWebView;
            // Fresh holders are made on each call, so a re-enabled drag never starts from an old
            // press point.
            FloatRef startX = new FloatRef();
            FloatRef startY = new FloatRef();
            if (enabled) {
                miniWebView.setOnTouchListener(new DraggableTouchListener(startX, startY));
                return;
            }
            miniWebView.setOnTouchListener(null);
        }
    }
}
