/*
 * Tests the main screen under Robolectric against the local server. Each hop (tab to tab, restart
 * after a mode change, deep link to the viewer or the video page) is checked by reading the next
 * started intent and then opening an activity from it. Page state is read from the last URL
 * requested of the home WebView, and fragments are found by type in the support fragment manager.
 * Server replies arrive off the test thread, so start-up popups and server effects are polled for
 * with ServerRule.await, and the calls the server recorded are then inspected.
 */
package com.obdafen.android.components;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.obdafen.android.R;
import com.obdafen.android.components.fragment.SettingFragment;
import com.obdafen.android.components.fragment.VideoFragment;
import com.obdafen.android.components.popup.BigBannerPopup;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogInsertDto;
import com.obdafen.testing.Popups;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The main screen: its tabs, links, buttons, exit, and the push consent and banner it asks for at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.started();
    }

    /**
     * setup() runs create, start and resume. Idling the main looper for 300 ms then runs anything
     * the activity posted with a delay up to that long, so assertions see its effects.
     */
    private ActivityController<MainActivity> open(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /**
     * This is the URL the activity last asked the WebView to load, not what a real page would
     * render.
     */
    private static String page(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.home_webview)).getLastLoadedUrl();
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached. The
     * settings test relies on that null after back.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    @Test
    public void tabsShowTheirPagesAndOtherTabsOpenAnew() {
        MainActivity home = open(new Intent(app, MainActivity.class)).get();
        assertEquals(AppConfig.HOME_URL, page(home));
        assertTrue(home.findViewById(R.id.iv_btn_home).isSelected());

        // Tapping another tab does not switch in place. It starts a new MainActivity, and its
        // tapType extra (1 for search) picks both the page and the selected tab.
        home.findViewById(R.id.iv_btn_search).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(1, search.getIntExtra("tapType", -1));
        MainActivity searchScreen = open(search).get();
        assertEquals(AppConfig.SEARCH_URL, page(searchScreen));
        assertTrue(searchScreen.findViewById(R.id.iv_btn_search).isSelected());
    }

    @Test
    public void kidsModeChangedElsewhereReloadsTheKidsHome() {
        ActivityController<MainActivity> controller = open(new Intent(app, MainActivity.class));
        // Kids mode is changed outside the activity, then the activity is cycled through restart
        // so its resume sees the change.
        AppPreferences.getInstance().setKidsMode(true);
        controller.pause().stop().restart().start().resume();
        // The activity is expected to finish itself and start again with tapType 0, whose home URL
        // carries ?mode=kids.
        assertTrue(controller.get().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(0, restart.getIntExtra("tapType", -1));
        assertEquals(AppConfig.HOME_URL + "?mode=kids", page(open(restart).get()));
    }

    @Test
    public void linksOpenTheWebViewerOrTheVideoPage() {
        // The url parameter of the weblink is percent-encoded in the link and must reach the
        // viewer decoded, as its linkUrl extra.
        open(MainActivity.createIntent(app, Uri.parse("ebsplay://weblink?url=https%3A%2F%2Fwww.example.org%2Fevent")));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://www.example.org/event", viewer.getStringExtra("linkUrl"));

        // A vodplay link opens a VideoFragment in place. The fragment gets videoType 1 and a
        // linkUrl built on linkBaseUrl from link=vod, the lectId and the still-encoded url.
        MainActivity main = open(MainActivity.createIntent(app, Uri.parse("ebsplay://vodplay?lectId=L1&url=" + Uri.encode(rule.server.baseUrl() + "vod/science-1.m3u8")))).get();
        VideoFragment video = shown(main, VideoFragment.class);
        assertEquals(1, video.getArguments().getInt("videoType"));
        assertEquals(AppConfig.linkBaseUrl + "?link=vod&lectId=L1&url=" + Uri.encode(rule.server.baseUrl() + "vod/science-1.m3u8"),
                video.getArguments().getString("linkUrl"));
    }

    @Test
    public void backTwiceWithinThreeSecondsExitsAndClosesTheUserLog() {
        // A user log row is created on the server first, so the activity has a log number to close
        // on exit.
        Map<String, String> start = new HashMap<>();
        start.put("mobId", "device-1");
        start.put("startDtm", "20261217100000");
        final UserLogInsertDto[] inserted = new UserLogInsertDto[1];
        NetowrkManager.getInstance().loaderUserLogInsert(app, start, new NetowrkManager.DataListener<UserLogInsertDto>() {
            public void onSuccess(UserLogInsertDto data) {
                inserted[0] = data;
            }

            public void onError(String errorMessage) {
            }
        });
        // The listener is called off the test thread, so the test polls until the slot is filled.
        // A one-element array is used because the anonymous class can only capture effectively
        // final locals.
        await(() -> inserted[0] != null);
        // The log number is stored in preferences, where the activity is expected to find it when
        // it exits.
        AppPreferences.getInstance().setUserLogSno(inserted[0].getLog());

        MainActivity main = open(new Intent(app, MainActivity.class)).get();
        // The first back only shows the exit toast. The second, within three seconds, finishes the
        // activity, and the server is then polled until the log row has an endDtm.
        main.onBackPressed();
        assertEquals(app.getString(R.string.toast_ebstv_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        await(() -> rule.server.userLog(inserted[0].getLog()).get("endDtm") != null);
    }

    @Test
    public void pushConsentIsAskedAndSavedForALoggedInUser() throws Exception {
        // A logged-in user with a saved push token is the state in which the consent popup is
        // expected at start.
        TestApp.loggedIn("viewer01", "tv1234", true);
        AppPreferences.getInstance().saveToken("token-1");
        open(MainActivity.createIntent(app, null));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.noti_set_popup_msg), Popups.message(Popups.showing()));
        // Confirming the first popup opens the night consent popup. Cancelling that one must save
        // rcvAgree Y and nightRcvAgree N.
        Popups.confirm();
        assertEquals(app.getString(R.string.night_noti_set_popup_msg), Popups.message(Popups.showing()));
        Popups.cancel();

        await(() -> rule.server.lastCall("tvapp/push/saveDeviceInfo") != null);
        Map<String, String> saved = rule.server.lastCall("tvapp/push/saveDeviceInfo");
        assertEquals("Y", saved.get("rcvAgree"));
        assertEquals("N", saved.get("nightRcvAgree"));
        // The user id is sent encrypted, so the expected value is computed with the same
        // Encryptor.
        assertEquals(new Encryptor().encrypt("viewer01"), saved.get("userId"));
        // The banner is expected only after the consent is saved, together with the push flag in
        // preferences.
        await(() -> ShadowDialog.getLatestDialog() instanceof BigBannerPopup);
        assertTrue(AppPreferences.getInstance().isPushEnabled());
    }

    @Test
    public void consentFromAnotherDeviceIsTakenOverWithAWarningAndOneBanner() throws Exception {
        TestApp.loggedIn("viewer01", "tv1234", true);
        // Consent for the same user is first saved under another mobId, the case the warning popup
        // is expected for.
        Map<String, String> other = new HashMap<>();
        other.put("userId", new Encryptor().encrypt("viewer01"));
        other.put("isSecure", "Y");
        other.put("mobId", "another-device");
        other.put("rcvAgree", "Y");
        other.put("nightRcvAgree", "Y");
        final boolean[] done = new boolean[1];
        NetowrkManager.getInstance().loaderSaveDevicePushInfo(app, other, new NetowrkManager.DataListener<Object>() {
            public void onSuccess(Object data) {
                done[0] = true;
            }

            public void onError(String errorMessage) {
            }
        });
        await(() -> done[0]);

        open(MainActivity.createIntent(app, null));
        // The test waits until at least two dialogs have been shown. The first one shown must be
        // the warning.
        await(() -> ShadowDialog.getShownDialogs().size() >= 2);
        Dialog warning = ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.popup_warnlogin_msg), Popups.message((com.obdafen.android.components.popup.AlertPopup) warning));
        assertEquals(AppPreferences.getInstance().getLoginId().isEmpty(), false);
        // Confirming the warning must lead to a banner request. The looper idles and the real
        // sleep let both the network reply and its posted UI work finish, so a second banner would
        // show up in the count below.
        warning.findViewById(R.id.popup_btn_confirm).performClick();
        await(() -> rule.server.calls("tvapp/banner").size() >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int banners = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BigBannerPopup) banners++;
        }
        // Exactly one banner may have been shown. The other device's nightRcvAgree Y must be what
        // was last saved.
        assertEquals(1, banners);
        assertEquals("Y", rule.server.lastCall("tvapp/push/saveDeviceInfo").get("nightRcvAgree"));
    }

    @Test
    public void bannerHiddenForTheDayComesBackTheNextDay() {
        open(MainActivity.createIntent(app, null));
        await(() -> ShadowDialog.getLatestDialog() instanceof BigBannerPopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.banner_hide_today).performClick();
        // The hide date is compared as yyyyMMdd of the current day in the default time zone.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today, AppPreferences.getInstance().getBannerHideDate());

        // Dialogs are cleared so the null check below sees only dialogs from the second start.
        ShadowDialog.reset();
        open(MainActivity.createIntent(app, null));
        // The banner is still requested on the second start (two calls in all), but no dialog may
        // appear while the hide date is today.
        await(() -> rule.server.calls("tvapp/banner").size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(ShadowDialog.getLatestDialog());

        // Moving the hide date back 86400000 ms (one day) must bring the banner back and clear the
        // stored date to "".
        AppPreferences.getInstance().setBannerHideDate(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
        open(MainActivity.createIntent(app, null));
        await(() -> ShadowDialog.getLatestDialog() instanceof BigBannerPopup);
        assertEquals("", AppPreferences.getInstance().getBannerHideDate());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletTopBarOpensThunderCodeHomeSettingsAndSettings() {
        // Under the tablet qualifiers the top bar buttons below exist. The thunder button becomes
        // visible only some time after start, hence the await.
        MainActivity main = open(new Intent(app, MainActivity.class)).get();
        View thunder = main.findViewById(R.id.home_right_thunder_btn);
        await(() -> thunder.getVisibility() == View.VISIBLE);
        thunder.performClick();
        assertEquals(ThunderCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The button with the kids id starts HomeSettingActivity. The setting button instead adds
        // SettingFragment in place, and back removes it again.
        main.findViewById(R.id.home_right_kids_btn).performClick();
        assertEquals(HomeSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.mypage_right_setting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main, SettingFragment.class));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(main, SettingFragment.class));
    }
}
