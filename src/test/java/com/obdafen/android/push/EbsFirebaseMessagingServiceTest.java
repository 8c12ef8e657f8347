/*
 * Drives the push-message service under Robolectric by building each service with an intent and
 * starting it, then reads back the notification manager's shadow and the application's queue of
 * started activities. setUp starts the test application and sets the receive agreement to "Y"
 * before every test, and only nothingHappensWithPushTurnedOff switches it to "N". receive packs
 * alternating key/value extras into one message intent, while notifications, titled and tapped
 * recover what was posted and where a tap leads. The foreground tests set up MainActivity first
 * and clear its own launches, so the next started activity is the one the push caused.
 */
package com.obdafen.android.push;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obdafen.android.components.EBSStarterActivity;
import com.obdafen.android.components.MainActivity;
import com.obdafen.android.components.NotiMessageActivity;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.testing.Popups;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Push notices as they arrive: stored tokens, system notifications, and the in-app popup. */
@RunWith(RobolectricTestRunner.class)
public class EbsFirebaseMessagingServiceTest {
    /**
     * The server rule answers the foreground notice test, whose confirmation fetches the notice's
     * address before the main screen opens.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        // Both getSystemService and shadowOf(app) read from this started application, so
        // notifications and launches from every receive land in the same place.
        app = TestApp.started();
        // With "Y" pushes are handled, and nothingHappensWithPushTurnedOff overrides it with "N".
        AppPreferences.getInstance().setRcvAgree("Y");
    }

    /**
     * Arguments alternate key and value, so ("mngSno", "5") becomes one extra and an odd count
     * would index past the end at data[i + 1]. Each call builds a fresh service, creates it and
     * sends one start command with start id 1 for this intent.
     */
    private void receive(String... data) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(EbsFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /**
     * Holds every notification posted since setUp, so it accumulates across several receive calls
     * in one test.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The posted notification with the title (the system's list keeps no order). */
    private static Notification titled(List<Notification> posted, String title) {
        // String.valueOf turns a missing title into "null" instead of throwing; the first match
        // wins, and no match fails with the title asked for.
        for (Notification notification : posted) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) return notification;
        }
        throw new AssertionError("no notification " + title);
    }

    /**
     * Returns the intent saved inside the notification's PendingIntent, which is what a tap would
     * start.
     */
    private static Intent tapped(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStored() {
        // Starting the token-refresh service must leave AppPreferences holding the current
        // instance-ID token.
        Robolectric.buildService(EbsFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH))
                .create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppPreferences.getInstance().getToken());
    }

    @Test
    public void nothingHappensWithPushTurnedOff() {
        // With the agreement "N", the same notice that posts in other tests posts nothing and
        // starts no activity.
        AppPreferences.getInstance().setRcvAgree("N");
        receive("msgType", "allNoti", "title", "점검", "exp", "점검 안내", "mngSno", "5");
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void inTheBackgroundEachNoticeNotifiesAndItsTapOpensItsOwnTarget() {
        // No activity is in front, so two notices and one programme alert must post three separate
        // notifications, none replacing another.
        receive("msgType", "allNoti", "title", "점검", "exp", "점검 안내", "mngSno", "5");
        receive("msgType", "allNoti", "title", "행사", "exp", "행사 안내", "mngSno", "6");
        receive("msgType", "pgmNoti", "msg", "곧 시작합니다", "pgmName", "만화 동산", "chnId", "KIDS");
        List<Notification> posted = notifications();
        assertEquals(3, posted.size());

        // Notices open through EBSStarterActivity with ACTION_VIEW and keep their own mngSno, 5
        // and 6, so the second notice's extras do not overwrite the first's.
        Intent first = tapped(titled(posted, "점검"));
        assertEquals(EBSStarterActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("5", first.getStringExtra("mngSno"));
        assertEquals("6", tapped(titled(posted, "행사")).getStringExtra("mngSno"));
        // The programme alert is found by the app's fixed title, and its tap carries a channel
        // deep link built from chnId, here KIDS.
        assertEquals("ebsplay://onairplay?selectChannel=KIDS", tapped(titled(posted, "EBS Play")).getDataString());
    }

    @Test
    public void inTheForegroundAProgrammeAlertsWatchOpensItsChannel() {
        // Setting up MainActivity brings the app to the foreground, and clearing its own launches
        // leaves the push's launch as the next one.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // In the foreground, a programme alert starts NotiMessageActivity instead of posting a
        // notification.
        receive("msgType", "pgmNoti", "msg", "곧 시작합니다", "pgmName", "만화 동산", "subPgmName", "12화", "chnId", "KIDS");
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(NotiMessageActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(notifications().isEmpty());

        // The popup is built from the captured intent, and confirming it must start the channel
        // link and finish the popup.
        NotiMessageActivity alert = Robolectric.buildActivity(NotiMessageActivity.class, popup).setup().get();
        Popups.confirm();
        assertEquals("ebsplay://onairplay?selectChannel=KIDS", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void inTheForegroundANoticeFetchesItsAddressAndOpensTheMainScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        receive("msgType", "allNoti", "title", "점검", "exp", "점검 안내", "mngSno", "5");
        // Confirming a notice finishes the popup only after the address fetch, hence the await;
        // the main screen then gets a weblink with the URL-encoded notice address for mngSno 5.
        NotiMessageActivity alert = Robolectric.buildActivity(NotiMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Popups.confirm();
        await(alert::isFinishing);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("ebsplay://weblink?url=https%3A%2F%2Fwww.example.org%2Fnotice%2F5", main.getDataString());
    }

    @Test
    public void inKidsModeNoPopupInterrupts() {
        // Kids mode is set before MainActivity, and the main looper is idled so the activity's
        // start-up work runs; after that the notice starts no popup.
        AppPreferences.getInstance().setKidsMode(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        receive("msgType", "allNoti", "title", "점검", "exp", "점검 안내", "mngSno", "5");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
