/*
 * Runs the phone side of the watch companion under Robolectric. An SAPeerAgent with the watch
 * app's name talks to an EbsTvProvider that is created in the test and also bound for the app's
 * own bindService calls. Setup runs in this order: Samsung manufacturer, then the started app,
 * then the registered watch receiver, then a logged-in user, then the attached watch, then the
 * provider, then the initialised modules, and last a drained main looper. Tests send JSON of the
 * form {API_NAME, Data} with fromWatch and read the phone's replies with toWatch. toWatch goes
 * through the watch's received messages in order from a shared cursor, so each call finds a
 * message later than the one before.
 */
package com.obdafen.android;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.obdafen.android.components.EBSStarterActivity;
import com.obdafen.android.components.MainActivity;
import com.obdafen.android.components.fragment.VideoFragment;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.android.push.EbsFirebaseMessagingService;
import com.obdafen.android.watch.EbsTvProvider;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.KidsZoneReason;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;

/** The watch companion: a paired watch app and the phone talking through EbsTvProvider. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    /**
     * The channel id every message from the watch is sent on.
     */
    private static final int CHANNEL = 104;

    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    private EbsTvProvider provider;
    private final SAPeerAgent watch = new SAPeerAgent("EBS TV Watch");
    /**
     * Index of the next message in watch.received() that toWatch has not read; JUnit makes a new
     * instance per test, so it starts at 0 each time.
     */
    private int read = 0;

    @Before
    public void setUp() throws Exception {
        // Set before the app starts, so startup sees a Samsung device.
        ShadowBuild.setManufacturer("samsung");
        app = TestApp.started();
        ((EBSApplication) app).registerWatchReceiver();
        // Needed for the channel list test: after logout the same request gets Code 1.
        TestApp.loggedIn("viewer01", "tv1234", true);
        watch.attach();
        provider = Robolectric.buildService(EbsTvProvider.class).create().get();
        // bindService for EbsTvProvider now returns this instance's binder, so the app's code and
        // the watch use the same provider.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EbsTvProvider.class), provider.onBind(new Intent()));
        AppModuleInitializer.getInstance().initialize();
        // Runs the main-looper work queued during setup before any test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        watch.detach();
    }

    private ActivityController<MainActivity> mainScreen() {
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, null)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void fromWatch(String api, String data) throws Exception {
        JSONObject message = new JSONObject().put("API_NAME", api);
        if (data != null) message.put("Data", data);
        // send is false when the peer has no accepted connection.
        assertTrue(watch.send(CHANNEL, message.toString()));
        // Advances the clock 300 ms, so the handling and any tasks posted with up to that delay
        // are done before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The next message the phone sent the watch under api, waiting for it. */
    private JSONObject toWatch(String api) throws Exception {
        JSONObject[] found = new JSONObject[1];
        // await polls until this returns true. The loop checks found before each step, but read++
        // still runs after the match, so read ends past it. Messages with other names that are
        // passed over are not looked at again.
        await(() -> {
            List<String> received = watch.received();
            for (; read < received.size() && found[0] == null; read++) {
                try {
                    JSONObject message = new JSONObject(received.get(read));
                    if (message.getString("API_NAME").equals(api)) found[0] = message;
                } catch (Exception e) {
                    // A message that is not valid JSON, or has no API_NAME, fails the test instead
                    // of being skipped.
                    throw new AssertionError(e);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void onlyAnEbsWatchAppConnects() {
        // A peer with any other name is refused, so its send fails while the watch's succeeds.
        SAPeerAgent other = new SAPeerAgent("Fitness");
        other.requestConnection(provider);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.send(CHANNEL, "{\"API_NAME\":\"GetOnAirList\"}"));
        assertTrue(watch.send(CHANNEL, "{\"API_NAME\":\"GetOnAirList\"}"));
    }

    @Test
    public void watchGetsTheLiveChannelsOnlyFromALoggedInMainScreen() throws Exception {
        mainScreen();
        fromWatch("GetOnAirList", null);
        JSONObject list = toWatch("OnAirList");
        assertEquals(0, list.getInt("Code"));
        // Three live channels, the third with code KIDS.
        assertEquals(3, list.getJSONObject("Data").getJSONArray("LIST").length());
        assertEquals("KIDS", list.getJSONObject("Data").getJSONArray("LIST").getJSONObject(2).getString("channelCode"));

        // The user logs out while the main screen stays open, and the same request now gets Code
        // 1.
        AppPreferences.getInstance().setLoggedIn(false);
        fromWatch("GetOnAirList", null);
        assertEquals(1, toWatch("OnAirList").getInt("Code"));
    }

    @Test
    public void watchChannelChoiceOpensItOnTheMainScreen() throws Exception {
        MainActivity main = mainScreen().get();
        // Data is the channel code to open.
        fromWatch("OnAirSelect", "CH2");
        VideoFragment video = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) video = (VideoFragment) fragment;
        }
        // The choice reaches VideoFragment as the linkUrl argument, with the channel code in the
        // selectChannel parameter.
        assertEquals(AppConfig.linkBaseUrl + "?link=onair&selectChannel=CH2", video.getArguments().getString("linkUrl"));
    }

    @Test
    public void watchTurnsKidsModeOn() throws Exception {
        mainScreen();
        fromWatch("KidsResult", "off");
        assertTrue(AppPreferences.getInstance().isKidsMode());
    }

    @Test
    public void watchOpensALinkOrANotice() throws Exception {
        // Data with a scheme opens an ACTION_VIEW intent with the link as its data.
        fromWatch("MoveUrl", "ebsplay://vodplay?lectId=L1");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("ebsplay://vodplay?lectId=L1", link.getDataString());

        // A bare number opens EBSStarterActivity with the number as the mngSno extra.
        fromWatch("MoveUrl", "5");
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(EBSStarterActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("5", notice.getStringExtra("mngSno"));
    }

    @Test
    public void phoneTellsTheWatchWhenKidsTimeRunsOut() throws Exception {
        // The watch sends nothing here; the kids-zone event alone makes the phone send KidsExpire.
        PlayerConfig.getInstance(app).onKidsZoneEvent(KidsZoneReason.KIDSZONE_EXPIRED);
        assertEquals("KidsExpire", toWatch("KidsExpire").getString("API_NAME"));
    }

    @Test
    public void phoneTellsTheWatchOfNoticesAndWhetherTheAppIsOnScreen() throws Exception {
        AppPreferences.getInstance().setRcvAgree("Y");
        // An allNoti push; the watch receives type 1, exp as content and mngSno as url.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("msgType", "allNoti").putExtra("title", "점검").putExtra("exp", "점검 안내").putExtra("mngSno", "5");
        // startCommand hands the intent to the messaging service as if a push had arrived.
        Robolectric.buildService(EbsFirebaseMessagingService.class, message).create().startCommand(0, 1);
        JSONObject alarm = toWatch("Alarm").getJSONObject("Data");
        assertEquals(1, alarm.getInt("type"));
        assertEquals("점검 안내", alarm.getString("content"));
        assertEquals("5", alarm.getString("url"));

        ActivityController<MainActivity> main = mainScreen();
        assertTrue(toWatch("AppStatus").getJSONObject("Data").getBoolean("Status"));
        main.pause().stop();
        // Opening the main screen sends AppStatus true, and pause plus stop sends false. The
        // second toWatch starts reading after the first match, so it finds the later message.
        assertFalse(toWatch("AppStatus").getJSONObject("Data").getBoolean("Status"));
    }
}
