/*
 * Tests the four-digit code pad. Digits are entered by clicking the pad views and the four slots
 * are read back as one string. Once the fourth digit is in, the activity is expected to look the
 * code up on the server and act on the reply: each test code leads to the web viewer, the browser,
 * a link handed back to the main screen, or a retry. The lookup reply arrives asynchronously, so
 * each test awaits either the finish or the retry message before checking.
 */
package com.obdafen.android.components;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.components.fragment.VideoFragment;
import com.obdafen.common.AppConfig;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The thunder code pad, looking codes up at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ThunderCodeActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Indexed by digit, so PAD[d] is the view for digit d.
     */
    private static final int[] PAD = {R.id.tv_thunder_pad_0, R.id.tv_thunder_pad_1, R.id.tv_thunder_pad_2,
            R.id.tv_thunder_pad_3, R.id.tv_thunder_pad_4, R.id.tv_thunder_pad_5, R.id.tv_thunder_pad_6,
            R.id.tv_thunder_pad_7, R.id.tv_thunder_pad_8, R.id.tv_thunder_pad_9};
    /**
     * The four code slots in display order, as read by slots().
     */
    private static final int[] SLOTS = {R.id.tv_thunder_code_1, R.id.tv_thunder_code_2,
            R.id.tv_thunder_code_3, R.id.tv_thunder_code_4};

    private ThunderCodeActivity activity;

    @Before
    public void setUp() {
        TestApp.started();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ThunderCodeActivity.class, intent).setup().get();
    }

    private void type(String digits) {
        // The char's offset from '0' picks the pad view. A non-digit character would index outside
        // PAD and throw.
        for (char digit : digits.toCharArray()) activity.findViewById(PAD[digit - '0']).performClick();
    }

    private String slots() {
        StringBuilder shown = new StringBuilder();
        // A '|' follows every slot, so four empty slots read "||||", "1" in the first slot reads
        // "1||||", and "1" and "0" read "1|0|||".
        for (int id : SLOTS) shown.append(((TextView) activity.findViewById(id)).getText()).append('|');
        return shown.toString();
    }

    @Test
    public void codeA_opensItsPageInTheWebViewer() {
        open(null);
        type("105");
        // Back removes the last digit, so 105 becomes 10 and the full code typed is 1029.
        activity.findViewById(R.id.thunder_pad_back).performClick();
        assertEquals("1|0|||", slots());
        type("29");

        await(activity::isFinishing);
        // The fourth digit triggers the lookup, which must send the whole code as the code
        // parameter.
        assertEquals("1029", rule.server.lastCall("tvapp/shortCode/info").get("code"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.org/vod/1029", started.getStringExtra("linkUrl"));
    }

    @Test
    public void codeB_opensItsPageInTheBrowser() {
        open(null);
        type("2048");

        await(activity::isFinishing);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Code 2048 is opened outside the app with an ACTION_VIEW intent on its URL.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.org/event/2048", started.getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void codeC_fromTheMainScreen_opensItsLinkThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View thunder = main.findViewById(R.id.home_right_thunder_btn);
        await(() -> thunder.getVisibility() == View.VISIBLE);
        thunder.performClick();
        // The pad is started for a result from the main screen. Its result is delivered back by
        // hand, and 200 ms of idling lets the main screen show the VideoFragment built from
        // lectId, courseId, stepId and url.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        open(started);
        type("3100");
        await(activity::isFinishing);

        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment video = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(video instanceof VideoFragment);
        assertEquals(1, video.getArguments().getInt("videoType"));
        assertEquals(AppConfig.linkBaseUrl + "?link=vod&lectId=3100&courseId=C100&stepId=S1&url=" + rule.server.baseUrl() + "vod/science-1.m3u8",
                video.getArguments().getString("linkUrl"));
    }

    @Test
    public void unknownCode_asksAgainWithEmptySlots() {
        open(null);
        // An unknown code must clear the slots and show the retry message while staying open. The
        // next digit restores the normal message.
        type("9999");

        TextView message = activity.findViewById(R.id.tv_code_msg);
        String retry = activity.getString(R.string.thunder_code_retry_msg);
        await(() -> retry.contentEquals(message.getText()));
        assertEquals("||||", slots());
        assertFalse(activity.isFinishing());
        type("1");
        assertEquals("1||||", slots());
        assertEquals(activity.getString(R.string.thunder_code_msg), message.getText().toString());
    }
}
