/*
 * Handles page lifecycle and loading for a WebView inside the given activity. Page start and page
 * finish each launch a main-thread coroutine job, PageStartedJob or PlayAppClickHandler, with the
 * WebView, the URL and the activity's FileChooserController; finish also flushes cookies. Links to
 * one fixed host are handed to the environment instead of loading in place. Both error callbacks
 * end in the int-based overload.
 */
package app.webview;

import app.mobile.ErrorRetryListener;
import app.mobile.FileChooserController;
import app.mobile.PageStartedJob;
import app.mobile.PlayAppClickHandler;
import app.mobile.WebViewHelper;
import app.log.Logger2;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class PlayWebViewClient extends WebViewClient {
    public final FragmentActivity activity;

    public PlayWebViewClient(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (webView != null) {
            this.activity.getResources().getResourceEntryName(webView.getId());
            Logger2.debug(new Object[0]);
        }
        FileChooserController controller = WebViewHelper.getFileChooserController(this.activity);
        // With Dispatchers.getMain and CoroutineStart.DEFAULT, the job is dispatched to the main
        // thread rather than run inline inside this callback.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayAppClickHandler(webView, url, controller, null));
        // Flushes in-memory cookies to persistent storage so cookies set by the finished page are
        // kept.
        CookieManager.getInstance().flush();
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (webView != null) {
            this.activity.getResources().getResourceEntryName(webView.getId());
            Logger2.debug(new Object[0]);
        }
        FileChooserController controller = WebViewHelper.getFileChooserController(this.activity);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PageStartedJob(webView, url, controller, null));
    }

    /**
     * Converts to the int/String overload; a null request gives the failing URL the string "null"
     * through String.valueOf.
     */
    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (webResourceError != null) {
            onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // A null request becomes the literal "null", which fails the host test and falls to
        // default handling.
        String url = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null);
        // Returning true stops the WebView from loading this URL itself after it is passed to
        // openUrl.
        if (url.startsWith("https://s.dawin.tv")) {
            WebViewHelper.getNetworkManager(this.activity).openUrl(url);
            return true;
        }
        "shouldOverrideUrlLoading URL : ".concat(url);
        Logger2.debug(new Object[0]);
        // The default returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    // Shows a retry dialog only when there is no network connection.
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Logger2.info(new Object[0]);
        // The dialog's action is an ErrorRetryListener bound to the failing WebView.
        if (WebViewHelper.getNetworkManager(this.activity).getNetworkType() != 0) {
            return;
        }
        WebViewHelper.getDialogController(this.activity).show(false, null, this.activity.getString(2131820782), null, this.activity.getString(2131820631), new ErrorRetryListener(webView, 1));
    }
}
