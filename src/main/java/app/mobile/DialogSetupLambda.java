/*
 * Runs as a coroutine body that fills an inflated confirm layout from a DialogController's
 * pendingMessage: title, body and up to two buttons, with default labels when labels are missing.
 * A caller-supplied substring of the body can then be colored with a span. The cancelable flag
 * drives both back-key and outside-touch cancel, and the owner's messageHandler receives cancel
 * events. The built dialog is stored in DialogManager.currentDialog and then shown. create copies
 * the captured values for a new continuation, and f runs that copy right away.
 */
package app.mobile;

import s1.DeepLinkData;

import s1.DialogButton;

import G1.ConfirmDialogBuilder;

import G1.DialogButtonListener;

import r3.DialogManager;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.internal.measurement.h2_2;

/**
 * Coroutine body that builds and shows the confirm dialog from the owner's pendingMessage. With no
 * data, it only closes the pending listener and releases the shared DialogManager.
 */
public final class DialogSetupLambda extends T3.g_2 implements a4.p_2 {
    public final DialogController owner;
    /**
     * Applied both to normal cancel and to cancel on touch outside.
     */
    public final boolean cancelable;
    /**
     * The substring of the body text to highlight, not the body itself, which comes from
     * pendingMessage. Null or empty skips highlighting.
     */
    public final String message;
    /**
     * Color applied to the first match of message; null skips highlighting.
     */
    public final ForegroundColorSpan span;

    public DialogSetupLambda(DialogController owner, boolean cancelable, String message, ForegroundColorSpan span, R3.d_2 continuation) {
        super(continuation);
        this.owner = owner;
        this.cancelable = cancelable;
        this.message = message;
        this.span = span;
    }

    @Override
    public final R3.d_2 create(Object scope, R3.d_2 continuation) {
        // Copies the four captured values into a new instance bound to the given continuation.
        return new DialogSetupLambda(this.owner, this.cancelable, this.message, this.span, continuation);
    }

    @Override
    public final Object f(Object scope, Object completion) {
        // Runs a fresh copy from create, passing N3.j_2.a as the initial result, the same value
        // invokeSuspend returns.
        return ((DialogSetupLambda) create(scope, (R3.d_2) completion)).invokeSuspend(N3.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        DialogController dialogController = this.owner;
        DeepLinkData dialogData = dialogController.pendingMessage;
        if (dialogData != null) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(dialogController.context, 0);
            g.e_2 params = (g.e_2) builder.params;
            // Inflates the layout with no parent. The four lookups happen only when inflation
            // returns a view, so any of these fields may stay null, and each use below checks for
            // null.
            View inflate = LayoutInflater.from(params.a).inflate(2131492982, null);
            builder.contentView = inflate;
            if (inflate != null) {
                builder.titleView = (TextView) inflate.findViewById(2131296444);
                builder.messageView = (TextView) inflate.findViewById(2131296443);
                builder.negativeButton = (AppCompatButton) inflate.findViewById(2131296408);
                builder.positiveButton = (AppCompatButton) inflate.findViewById(2131296379);
            }
            TextView textView = builder.titleView;
            if (textView != null) {
                String title = dialogData.title;
                // An empty title is hidden with GONE, which removes its space. An empty body below
                // uses INVISIBLE instead, so it keeps its layout space.
                if (title == null || title.length() == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(title);
                }
            }
            TextView textView2 = builder.messageView;
            if (textView2 != null) {
                String messageText = dialogData.message;
                if (messageText == null || i4.f_2.V(messageText)) {
                    textView2.setVisibility(View.INVISIBLE);
                } else {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText(messageText);
                }
            }
            Context context = params.a;
            DialogButton dialogButton = dialogData.positiveButton;
            // A positive entry shows the button with its label, or a default string resource when
            // the label is null or empty. With no entry the button is GONE.
            if (dialogButton != null) {
                View view2 = builder.positiveButton;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                }
                String key = dialogButton.label;
                if (key != null && key.length() != 0) {
                    TextView textView3 = builder.positiveButton;
                    if (textView3 != null) {
                        textView3.setText(key);
                    }
                } else {
                    TextView textView4 = builder.positiveButton;
                    if (textView4 != null) {
                        textView4.setText(context.getString(2131820628));
                    }
                }
            } else {
                View view3 = builder.positiveButton;
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                }
            }
            DialogButton negativeButton = dialogData.negativeButton;
            // The negative button follows the same rules but uses a different default string
            // resource.
            if (negativeButton != null) {
                View view4 = builder.negativeButton;
                if (view4 != null) {
                    view4.setVisibility(View.VISIBLE);
                }
                String key = negativeButton.label;
                if (key != null && key.length() != 0) {
                    TextView textView3 = builder.negativeButton;
                    if (textView3 != null) {
                        textView3.setText(key);
                    }
                } else {
                    TextView textView5 = builder.negativeButton;
                    if (textView5 != null) {
                        textView5.setText(context.getString(2131820630));
                    }
                }
            } else {
                View view5 = builder.negativeButton;
                if (view5 != null) {
                    view5.setVisibility(View.GONE);
                }
            }
            // Without any button data a single default button is shown.
            if (dialogButton == null && negativeButton == null) {
                // The view left showing is the negative button, but it gets the positive button's
                // default text.
                View view6 = builder.positiveButton;
                if (view6 != null) {
                    view6.setVisibility(View.GONE);
                }
                View view7 = builder.negativeButton;
                if (view7 != null) {
                    view7.setVisibility(View.VISIBLE);
                }
                TextView textView5 = builder.negativeButton;
                if (textView5 != null) {
                    textView5.setText(context.getString(2131820628));
                }
            }
            // Highlights the first occurrence of the given text in the message.
            TextView tvMessage = builder.messageView;
            if (tvMessage != null) {
                String message = this.message;
                if (message != null) {
                    if (message.length() != 0) {
                        ForegroundColorSpan span = this.span;
                        if (span != null) {
                            SpannableString spannableString = new SpannableString(tvMessage.getText());
                            CharSequence text = tvMessage.getText();
                            b4.f_2.e("getText(...)", text);
                            // For example, body text "Pay 100 now" with message "100" gives index
                            // 4 and a span from 4 to 7. With no match the text is left uncolored.
                            int firstIndexOf = i4.f_2.T(text, message, 0, 6);
                            if (firstIndexOf >= 0) {
                                // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the span's
                                // end would also be colored.
                                spannableString.setSpan(span, firstIndexOf, message.length() + firstIndexOf, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                tvMessage.setText(spannableString);
                            }
                        }
                    }
                }
            }
            // One chained assignment sets both flags to the same value.
            builder.cancelable = builder.cancelableOnTouchOutside = this.cancelable;
            builder.setOnCancelListener(dialogController.messageHandler);
            // loadingHandler is stored into params.f before create, so the built dialog is made
            // with it.
            params.f = dialogController.loadingHandler;
            (DialogManager.currentDialog = builder.create()).show();
        } else {
            // With no pending message, a pending listener gets onClose, and the shared
            // DialogManager instance is created with 3 if absent and then released. With no
            // listener nothing happens.
            DialogButtonListener dialogButtonListener = dialogController.pendingListener;
            if (dialogButtonListener != null) {
                dialogButtonListener.onClose();
                if (DialogManager.instance == null) {
                    DialogManager.instance = new DialogManager(3);
                }
                DialogManager manager = DialogManager.instance;
                if (manager != null) {
                    DialogManager.release(manager);
                }
            }
        }
        return N3.j_2.a;
    }
}
