/*
 * Routes a view click to one of four actions chosen by kind. Kinds 0, 1 and 2 read the release,
 * beta or dev server address from string resources. Each passes that address, its label and the
 * dialog builder held in second to MainScreenState.selectServer on the state held in first. Any
 * other kind takes the WebView from the holder in second and asks the callback in first to save a
 * screenshot of it.
 */
package app.ui.main;

import android.view.View;
import android.webkit.WebView;

import com.obdafen.android.R;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Picks the branch in onClick and fixes what first and second must hold. If kind and the
     * stored objects do not match, the click fails with ClassCastException.
     */
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;

    public /* synthetic */ ClickHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainScreenState mainScreenState = (MainScreenState) this.first;
                String releaseServer = mainScreenState.activity.getString(R.string.release_server);
                b4.f_2.e("getString(...)", releaseServer);
                MainScreenState.selectServer(mainScreenState, releaseServer, "release", (D2.AlertDialogBuilder) this.second);
                return;
            case 1:
                MainScreenState mainScreenState2 = (MainScreenState) this.first;
                String betaServer = mainScreenState2.activity.getString(R.string.beta_server);
                b4.f_2.e("getString(...)", betaServer);
                MainScreenState.selectServer(mainScreenState2, betaServer, "beta", (D2.AlertDialogBuilder) this.second);
                return;
            case 2:
                MainScreenState mainScreenState3 = (MainScreenState) this.first;
                String devServer = mainScreenState3.activity.getString(R.string.dev_server);
                b4.f_2.e("getString(...)", devServer);
                MainScreenState.selectServer(mainScreenState3, devServer, "dev", (D2.AlertDialogBuilder) this.second);
                return;
            default:
                // Reached by every kind outside 0 to 2, for example 3. MenuCallbacks is one such
                // callback: it draws the view into a PNG stored through MediaStore.
                WebView webView = ((G1.WebViewHolder) this.second).webView;
                ((G1.ScreenshotCallback) this.first).saveScreenshot(webView);
                return;
        }
    }
}
