/*
 * A coroutine body, launched from PlayAppClickHandler, that acts only when the loaded URL equals
 * the play app main page under WebViewHelper.baseUrl. In that case it clears the web view's back
 * history, writes a log entry and asks the page, through the view's controller, to run
 * playAppGetUserInfo. Any other URL leaves the view untouched.
 */
package app.mobile;

import android.webkit.WebView;

import com.google.android.gms.internal.measurement.h2_2;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import intrinsics.StringUtils;
import logging.Logger2;
import logs.Logs;
import suspending.ContinuationImpl;

public final class PlayAppUserInfoLoader extends ContinuationImpl implements Function2 {

    public final String url;

    public final WebView webView;

    public PlayAppUserInfoLoader(String url, WebView webView, Continuation continuation) {
        super(continuation);
        this.url = url;
        this.webView = webView;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new PlayAppUserInfoLoader(this.url, this.webView, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        PlayAppUserInfoLoader playAppUserInfoLoader = (PlayAppUserInfoLoader) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        playAppUserInfoLoader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        // Built the same way as the play app page checked in MiniModeController.closeWebView, so
        // both compare against one address.
        String mainUrl = WebViewHelper.baseUrl.concat("playApp/main");
        if (StringUtils.areEqual(this.url, mainUrl)) {
            WebView webView = this.webView;
            // History is cleared before the script call, so Back cannot return to pages loaded
            // before the main page.
            webView.clearHistory();
            WebViewController webViewController = WebViewHelper.getWebViewController(webView);
            Logger2 logger = Logs.logger;
            Object[] args = new Object[0];
            logger.getClass();
            Logger2.log(args);
            // Called with null as the second argument.
            webViewController.callJavascript("playAppGetUserInfo", null);
        }
        return Unit.INSTANCE;
    }
}
