package com.obdafen.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.components.popup.AlertPopup;

import org.robolectric.shadows.ShadowDialog;

/** The app's alert popup as a user sees it. */
public class Popups {
    /** The alert on screen now; fails when there is none. */
    public static AlertPopup showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no popup", dialog);
        assertTrue("no popup on screen", dialog.isShowing() && dialog instanceof AlertPopup);
        return (AlertPopup) dialog;
    }

    public static String message(AlertPopup popup) {
        return ((TextView) popup.findViewById(R.id.popup_message)).getText().toString();
    }

    /** Clicks the confirming button (tag 11). */
    public static void confirm() {
        showing().findViewById(R.id.popup_btn_confirm).performClick();
    }

    /** Clicks the other button (tag 12). */
    public static void cancel() {
        showing().findViewById(R.id.popup_btn_cancel).performClick();
    }
}
