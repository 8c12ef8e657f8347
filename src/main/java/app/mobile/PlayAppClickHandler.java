/*
 * A coroutine body that takes a web view and the URL it loaded, picks follow-up work by the web
 * view's id, and launches it. One id starts PlayAppUserInfoLoader and another starts
 * VodUrlChecker. Any other id, a null web view, or a null or empty URL does nothing. Both launches
 * go onto a main-dispatched scope, and this body returns Unit without waiting for them.
 */
package app.mobile;

import android.webkit.WebView;

import com.google.android.gms.internal.measurement.h2_2;

import async.AppDispatchers;
import async.Coroutines;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import scheduling.MainDispatcher;
import suspending.ContinuationImpl;

public final class PlayAppClickHandler extends ContinuationImpl implements Function2 {

    public final WebView webView;

    public final String url;

    public final FileChooserController fileChooserController;

    public PlayAppClickHandler(WebView webView, String url, FileChooserController fileChooserController, Continuation continuation) {
        super(continuation);
        this.webView = webView;
        this.url = url;
        this.fileChooserController = fileChooserController;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new PlayAppClickHandler(this.webView, this.url, this.fileChooserController, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        PlayAppClickHandler playAppClickHandler = (PlayAppClickHandler) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        playAppClickHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        Unit unit = Unit.INSTANCE;
        WebView webView = this.webView;
        if (webView != null) {
            String url = this.url;
            // An empty URL is treated like null, so nothing is launched.
            if (url != null && url.length() != 0) {
                int id = webView.getId();
                // The first id falls to the else branch below, which starts VodUrlChecker. Only an
                // id that fails that test is then compared with the second id.
                if (id != 2131296806) {
                    if (id == 2131296894) {
                        MainDispatcher mainDispatcher = AppDispatchers.main;
                        // Both branches launch on a main-dispatched scope, as they touch the web
                        // view, and return without waiting for the launched work.
                        Coroutines.launch(Coroutines.scope(mainDispatcher), null, new PlayAppUserInfoLoader(url, webView, null), 3);
                        return unit;
                    }
                } else {
                    MainDispatcher mainDispatcher2 = AppDispatchers.main;
                    Coroutines.launch(Coroutines.scope(mainDispatcher2), null, new VodUrlChecker(url, webView, null), 3);
                }
            }
        }
        return unit;
    }
}
