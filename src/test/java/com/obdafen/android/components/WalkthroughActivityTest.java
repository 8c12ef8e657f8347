/*
 * Tests the walkthrough pager. setUp opens it with an onairplay start link. Buttons are clicked on
 * whichever pager child is on screen, and after each click the display is run for a short time.
 * The last step is expected to report the chosen home to the server, store kids mode, and hand the
 * same start link to MainActivity.
 */
package com.obdafen.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdafen.android.R;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.testing.Display;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The walkthrough: its pages, the choice of home, and the way into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    private WalkthroughActivity walkthrough;
    private ViewPager pager;

    @Before
    public void setUp() {
        app = TestApp.started();
        Intent intent = WalkthroughActivity.createIntent(app, Uri.parse("ebsplay://onairplay?selectChannel=KIDS"));
        walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, intent).setup().get();
        pager = (ViewPager) walkthrough.findViewById(R.id.walkthrough_viewpager);
    }

    /** Clicks a button of the page on screen. */
    private void click(int id) {
        // Falls back to the first child. The on-screen page is the child whose left edge equals
        // the pager's scroll offset, because ViewPager keeps neighbouring pages laid out beside
        // it.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) page = child;
        }
        page.findViewById(id).performClick();
        // Running the display for 50 ms lets the page change and any posted work finish before the
        // next step reads the pager.
        Display.run(walkthrough, 50);
    }

    @Test
    public void pagesGoOnWithTheirButtonAndBackStepsBack() {
        click(R.id.wt_next);
        click(R.id.wt_next);
        assertEquals(2, pager.getCurrentItem());
        click(R.id.wt_previous);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.wt_next);
        // Back on the third page steps to the second page instead of leaving the activity.
        walkthrough.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void kidsHomeChosenIsSentStoredAndOpenedWithTheStartLink() {
        click(R.id.wt_next);
        click(R.id.wt_next);
        // The toggle on the third page picks the kids home. The 500 ms run lets its posted work
        // finish before the next click.
        click(R.id.layout_toggle_switch);
        Display.run(walkthrough, 500);
        click(R.id.wt_next);
        click(R.id.wt_next);

        ServerRule.await(() -> rule.server.lastCall("tvapp/main/setLog") != null);
        Map<String, String> sent = rule.server.lastCall("tvapp/main/setLog");
        // After the kids toggle, mnDs is expected to be K, sent with the device key as mobId.
        assertEquals("K", sent.get("mnDs"));
        assertEquals(DeviceInfo.getInstance().getDeviceKey(), sent.get("mobId"));
        assertTrue(AppPreferences.getInstance().isKidsMode());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("ebsplay://onairplay?selectChannel=KIDS", main.getDataString());
        assertTrue(walkthrough.isFinishing());
    }
}
