/*
 * Modal alert whose button labels are picked by its type number; either button comes back to the
 * caller's listener, which tells them apart by their tag, CONFIRM or CANCEL. The constructors only
 * store the text, while onCreate builds the views, so all of it is fixed before show. Types with
 * no second label hide the cancel button, and a click on either button dismisses the dialog before
 * the listener runs.
 */
package com.obdafen.android.components.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdafen.android.R;

/**
 * The app's alert: a title, a message and the buttons its type calls for. The listener gets the
 * clicked button, whose tag is 11 for the confirming one and 12 for the other.
 * Types: 1 and 13 OK; 2 OK/Cancel; 3 Update/Later; 4 Retry/Close; 5 a programme alert, Watch/Close;
 * 8 and 9 Agree/Disagree; 14 a notice with a link, Open/Close; 15 root detected, Exit.
 */
public class AlertPopup extends Dialog implements View.OnClickListener {
    public static final int CONFIRM = 11;
    public static final int CANCEL = 12;

    private final String title;
    private final String message;
    private final String programInfo;
    private final int type;
    /**
     * May be null: a click then only closes the dialog.
     */
    private final View.OnClickListener listener;

    public AlertPopup(Activity activity, String title, String message, int type, View.OnClickListener listener) {
        this(activity, title, message, null, null, null, type, listener);
    }

    /** A programme alert: the programme and its episode show under the message. */
    public AlertPopup(Activity activity, String title, String message, String programName, String subProgramName,
                      String channelId, int type, View.OnClickListener listener) {
        super(activity);
        this.title = title;
        this.message = message;
        // With an episode name the two are joined, so "News" and "Part 2" give "News - Part 2";
        // without one the programme name alone is kept, and with both names null the line stays
        // hidden.
        this.programInfo = TextUtils.isEmpty(subProgramName) ? programName : programName + " - " + subProgramName;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_alert);
        // Not cancelable, so back or an outside touch does not close it and the user leaves
        // through one of its buttons.
        setCancelable(false);

        ((TextView) findViewById(R.id.popup_title)).setText(title);
        ((TextView) findViewById(R.id.popup_message)).setText(message);
        TextView program = (TextView) findViewById(R.id.popup_program);
        if (!TextUtils.isEmpty(programInfo)) {
            program.setText(programInfo);
            program.setVisibility(View.VISIBLE);
        }

        int confirmText;
        // 0 means no second button; every case that leaves it 0 (types 1, 13, 15 and any unknown
        // type) shows a lone confirm button.
        int cancelText = 0;
        switch (type) {
            case 2: confirmText = R.string.popup_btn_ok; cancelText = R.string.popup_btn_cancel; break;
            case 3: confirmText = R.string.popup_btn_update; cancelText = R.string.popup_btn_later; break;
            case 4: confirmText = R.string.popup_btn_retry; cancelText = R.string.popup_btn_close; break;
            case 5: confirmText = R.string.popup_btn_watch; cancelText = R.string.popup_btn_close; break;
            case 8:
            case 9: confirmText = R.string.popup_btn_agree; cancelText = R.string.popup_btn_disagree; break;
            case 14: confirmText = R.string.popup_btn_open; cancelText = R.string.popup_btn_close; break;
            case 15: confirmText = R.string.popup_btn_exit; break;
            default: confirmText = R.string.popup_btn_ok; break;
        }

        TextView confirm = (TextView) findViewById(R.id.popup_btn_confirm);
        confirm.setText(confirmText);
        confirm.setTag(CONFIRM);
        confirm.setOnClickListener(this);
        TextView cancel = (TextView) findViewById(R.id.popup_btn_cancel);
        cancel.setTag(CANCEL);
        if (cancelText != 0) {
            cancel.setText(cancelText);
            cancel.setOnClickListener(this);
        } else {
            cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the listener runs, so the listener may open a new popup with
        // this one already gone.
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
