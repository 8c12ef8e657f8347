package app.mobile;

import android.webkit.WebView;

import com.google.android.gms.internal.measurement.h2_2;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import logging.Logger2;
import logs.Logs;
import service.ServiceFactory;
import suspending.ContinuationImpl;
import text.StringHelpers;

public final class VodUrlChecker extends ContinuationImpl implements Function2 {

    public final String url;

    public final WebView webView;

    public VodUrlChecker(String url, WebView webView, Continuation continuation) {
        super(continuation);
        this.url = url;
        this.webView = webView;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new VodUrlChecker(this.url, this.webView, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        VodUrlChecker vodUrlChecker = (VodUrlChecker) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        vodUrlChecker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        WebViewHelper.getDefaultNetworkManager();
        String startUrl = UrlNormalizer.trimTrailingSlash(ServiceFactory.serverUrl);
        WebViewHelper.getDefaultNetworkManager();
        // For example, a server URL that uses http and ends in a slash matches the same address
        // loaded over https without the slash.
        String secureStartUrl = StringHelpers.replace(startUrl, "http://", "https://");
        WebViewHelper.getDefaultNetworkManager();
        String nowUrl = UrlNormalizer.trimTrailingSlash(this.url);
        WebViewHelper.getDefaultNetworkManager();
        String secureNowUrl = StringHelpers.replace(nowUrl, "http://", "https://");
        Logger2 logger = Logs.logger;
        "vodStartUrl : ".concat(secureStartUrl);
        Object[] args = new Object[0];
        logger.getClass();
        Logger2.log(args);
        "vodNowUrl : ".concat(secureNowUrl);
        Logger2.log();
        // Back at the start page or a blank page: nothing to go back to
        if (secureStartUrl.equals(secureNowUrl) || "about:blank".equals(secureNowUrl)) {
            this.webView.clearHistory();
            Logger2.log();
        }
        return Unit.INSTANCE;
    }
}
