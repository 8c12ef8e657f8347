/*
 * A coroutine body that shows a dialog hosting a web view for the controller's pending message,
 * and does nothing when there is none. From the message it takes the action button's label and the
 * URL to load. It then wires the action, close and dismiss buttons to listeners built on the
 * controller's WebViewCallback, and stores the created dialog in DialogHolder.current before
 * showing it. hideDismissButton controls both whether the dismiss button is visible and whether
 * taps on the dialog's root view are handled.
 */
package app.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.internal.measurement.h2_2;

import alert.DialogParams;
import clicks.DialogViewClickListener;
import core.Unit;
import coroutines.Continuation;
import dialogs.DialogBuilder;
import dialogs.DialogClickListener;
import dialogstate.DialogHolder;
import functions.Function2;
import main.CallbackClickListener;
import popup.DeepLinkData;
import popup.DialogButton;
import suspending.ContinuationImpl;

public final class ShowWebDialog extends ContinuationImpl implements Function2 {

    public final DialogController dialogController;

    /**
     * When true, the dismiss button is hidden and no click listener is set on the inflated root
     * view.
     */
    public final boolean hideDismissButton;

    public ShowWebDialog(DialogController dialogController, boolean hideDismissButton, Continuation continuation) {
        super(continuation);
        this.dialogController = dialogController;
        this.hideDismissButton = hideDismissButton;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ShowWebDialog(this.dialogController, this.hideDismissButton, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ShowWebDialog showWebDialog = (ShowWebDialog) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        showWebDialog.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        DialogController dialogController = this.dialogController;
        // A null pendingMessage skips the whole dialog, and DialogHolder.current keeps its
        // previous value.
        DeepLinkData deepLinkData = dialogController.pendingMessage;
        if (deepLinkData != null) {
            // This builder is given a resource id where ShowTextDialog and ShowPermissionDialog
            // pass 0.
            DialogBuilder dialogBuilder = new DialogBuilder(dialogController.context, 2131886493);
            LayoutInflater inflater = LayoutInflater.from(((DialogParams) dialogBuilder.params).context);
            // label stays null, so a message without a button leaves the action button with empty
            // text.
            String label = null;
            View inflate = inflater.inflate(2131492918, null);
            dialogBuilder.customView = inflate;
            if (inflate != null) {
                dialogBuilder.actionButton = (AppCompatButton) inflate.findViewById(2131296441);
                dialogBuilder.closeButton = (ImageButton) inflate.findViewById(2131296442);
                TextView actionButton = dialogBuilder.actionButton;
                if (actionButton != null) {
                    DialogButton dialogButton = deepLinkData.button;
                    actionButton.setText(dialogButton != null ? dialogButton.label : label);
                }
                WebView webView = (WebView) inflate.findViewById(2131296445);
                dialogBuilder.webView = webView;
                if (webView != null) {
                    WebSettings settings = webView.getSettings();
                    if (settings != null) {
                        // JavaScript is enabled before the URL below is loaded, so the page's
                        // scripts can run from its first load.
                        settings.setJavaScriptEnabled(true);
                        settings.getLoadWithOverviewMode();
                        settings.getUserAgentString();
                    }
                }
                String url = deepLinkData.url;
                // A null URL leaves the web view without a page, and the dialog still shows.
                if (url != null) {
                    WebView webView2 = dialogBuilder.webView;
                    if (webView2 != null) {
                        webView2.loadUrl(url);
                    }
                }
                ImageButton imageButton = (ImageButton) inflate.findViewById(2131296440);
                dialogBuilder.dismissButton = imageButton;
                if (this.hideDismissButton) {
                    if (imageButton != null) {
                        imageButton.setVisibility(View.GONE);
                    }
                } else {
                    if (imageButton != null) {
                        imageButton.setVisibility(View.VISIBLE);
                    }
                    // Only when the dismiss button is visible does a tap on the root view go to
                    // DialogViewClickListener with the builder.
                    inflate.setOnClickListener(new DialogViewClickListener(1, dialogBuilder));
                }
            }
            // This wiring sits outside the null-layout check. A null layout leaves all three
            // buttons unset, so each one is null-checked before a listener is attached.
            WebViewCallback webViewCallback = dialogController.webViewCallback;
            View actionView = dialogBuilder.actionButton;
            if (actionView != null) {
                // The action and dismiss buttons share one listener class, told apart by 0 and 1.
                // The close button uses CallbackClickListener, which also gets the builder.
                actionView.setOnClickListener(new DialogClickListener(webViewCallback, 0));
            }
            View closeView = dialogBuilder.closeButton;
            if (closeView != null) {
                closeView.setOnClickListener(new CallbackClickListener(3, webViewCallback, dialogBuilder));
            }
            View dismissView = dialogBuilder.dismissButton;
            if (dismissView != null) {
                dismissView.setOnClickListener(new DialogClickListener(webViewCallback, 1));
            }
            (DialogHolder.current = dialogBuilder.create()).show();
        }
        return Unit.INSTANCE;
    }
}
