package app.mobile;

import A1.MenuCallbacks;

import G1.DialogButtonListener;

import G1.PageEventListener;

import android.webkit.WebView;

import r3.DialogManager;

/**
 * Each callback reads the owner's pending action or listener at call time and forwards to it if
 * present. It always releases the dialog afterwards, even when nothing is pending. Page events go
 * to menuCallbacks; onClose and onCancelled go to pendingListener.
 */
public final class WebViewCallback implements DialogButtonListener, PageEventListener {
    public final DialogController owner;
    public final DialogManager dialog;

    public WebViewCallback(DialogController owner, DialogManager dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted() {
        MenuCallbacks menuCallbacks = owner.menuCallbacks;
        if (menuCallbacks != null) {
            menuCallbacks.onSubscribed();
        }
        DialogManager.release(dialog);
    }

    @Override
    public void onPageFinished(WebView webView) {
        MenuCallbacks menuCallbacks = owner.menuCallbacks;
        if (menuCallbacks != null) {
            menuCallbacks.saveScreenshot(webView);
        }
        DialogManager.release(dialog);
    }

    @Override
    public void onPageError() {
        MenuCallbacks menuCallbacks = owner.menuCallbacks;
        if (menuCallbacks != null) {
            menuCallbacks.onDismissed();
        }
        DialogManager.release(dialog);
    }

    @Override
    public void onClose() {
        DialogButtonListener dialogButtonListener = owner.pendingListener;
        if (dialogButtonListener != null) {
            dialogButtonListener.onClose();
        }
        DialogManager.release(dialog);
    }

    @Override
    public void onCancelled() {
        DialogButtonListener dialogButtonListener = owner.pendingListener;
        if (dialogButtonListener != null) {
            dialogButtonListener.onCancelled();
        }
        DialogManager.release(dialog);
    }
}
