/*
 * Opens KidsZoneTimeOutPinActivity with a kids last-watch time set, then presses the time-out
 * button to show the letter pad. Buttons are found by their tag because their positions vary. The
 * letters B, S and E in order finish the screen with RESULT_OK and reset the last-watch time to 0.
 * A wrong letter in the middle clears the entry and leaves the time alone. The close icon takes
 * the screen back from the pad to the alert and clears a partial entry.
 */
package com.obdafen.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kids time-out screen: the parent's letters B, S, E, tapped in order, end it. */
@RunWith(RobolectricTestRunner.class)
public class KidsZoneTimeOutPinActivityTest {
    private Application app;
    private KidsZoneTimeOutPinActivity screen;

    @Before
    public void openScreen() {
        app = TestApp.started();
        // A nonzero last-watch time makes both outcomes visible: a reset to 0 on success, and the
        // value kept on failure.
        AppPreferences.getInstance().setLastWatchTime(1000L);
        screen = Robolectric.setupActivity(KidsZoneTimeOutPinActivity.class);
        // The pad is hidden until this button is pressed, and tap() needs it on screen.
        screen.findViewById(R.id.tv_kidszone_time_out_btn).performClick();
    }

    /** Taps the letter's button among the shuffled ten. */
    private void tap(String letter) {
        View pad = screen.findViewById(R.id.layout_timeout_input);
        // The tag finds the button wherever the shuffle put it. The assert checks that its label
        // matches the tag.
        View button = pad.findViewWithTag(letter);
        assertEquals(letter, ((TextView) button).getText().toString());
        button.performClick();
    }

    private String entered() {
        // Joins the three entry slots; an empty slot adds "".
        return ((TextView) screen.findViewById(R.id.tv_time_out_pin_1)).getText().toString()
                + ((TextView) screen.findViewById(R.id.tv_time_out_pin_2)).getText()
                + ((TextView) screen.findViewById(R.id.tv_time_out_pin_3)).getText();
    }

    @Test
    public void lettersBseInOrderGiveTheKidsTimeAgainAndReturnOk() {
        tap("B");
        tap("S");
        assertEquals("BS", entered());
        tap("E");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0L, AppPreferences.getInstance().getLastWatchTime());
    }

    @Test
    public void aWrongLetterStartsTheEntryAgainAndCloseGoesBackToTheMessage() {
        String wrong = null;
        // Reads buttons 1 to 10 by resource name and stops at the first label that is not B, S or
        // E.
        for (int i = 1; i <= 10 && wrong == null; i++) {
            String label = ((TextView) screen.findViewById(getId("tv_time_out_pin_btn_" + i))).getText().toString();
            if (!"BSE".contains(label)) wrong = label;
        }
        tap("B");
        tap(wrong);
        // The wrong letter restarts the entry, and E on its own matches nothing, so all three
        // slots end empty.
        tap("E");
        assertEquals("", entered());
        assertFalse(screen.isFinishing());
        assertEquals(1000L, AppPreferences.getInstance().getLastWatchTime());

        tap("B");
        // Closing mid-entry hides the pad, shows the alert again and drops the partial "B".
        screen.findViewById(R.id.iv_timout_input_close).performClick();
        assertTrue(screen.findViewById(R.id.layout_timeout_alert).isShown());
        assertFalse(screen.findViewById(R.id.layout_timeout_input).isShown());
        assertEquals("", entered());
        assertFalse(screen.isFinishing());
    }

    private int getId(String name) {
        // Resolves the id from its name at run time. getIdentifier returns 0 when no such id
        // exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
