/*
 * Exercises HomeSettingActivity against the ServerRule server: the normal/kids switch, the
 * interest-category chips loaded from and saved to the server, Save, Close and Back with their
 * popups, and recovery from network errors. Each test first builds its state: a saved category
 * list through savedOnServer, a login through TestApp.loggedIn, and stored preferences. It then
 * opens the screen with open() and drives it through HomeScreens helpers, which read chips and
 * popups from the live view tree. Server work is asynchronous, so its results are awaited rather
 * than read at once.
 */
package com.obdafen.android.components;

import static com.obdafen.android.components.HomeScreens.awaitChips;
import static com.obdafen.android.components.HomeScreens.checked;
import static com.obdafen.android.components.HomeScreens.chip;
import static com.obdafen.android.components.HomeScreens.chips;
import static com.obdafen.android.components.HomeScreens.popupClick;
import static com.obdafen.android.components.HomeScreens.popupText;
import static com.obdafen.android.components.HomeScreens.savedOnServer;
import static com.obdafen.android.components.HomeScreens.shown;
import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.obdafen.android.R;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Encryptor;
import com.obdafen.testing.Display;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The home setting screen against the stand-in server: the home mode, the interest categories, Save and Close. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {
    /**
     * Each test gets its own server. lastCall, calls and homeMode read back what the screen sent
     * to it.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    /**
     * Set only by open(). It stays null in a test that never opens the screen, which tearDown
     * checks for.
     */
    private HomeSettingActivity activity;

    @Before
    public void setUp() {
        // The application returned here serves for string lookups and as the Context for
        // savedOnServer.
        app = TestApp.started();
    }

    @After
    public void tearDown() {
        // an error popup's Close asks the whole app to exit
        if (activity != null) activity.cancelExit();
    }

    /**
     * Each call replaces activity, so when a test opens the screen twice, tearDown only sees the
     * last one.
     */
    private void open() {
        activity = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
    }

    /** Clicks the normal / kids switch and lets its slide run on the drawn screen. */
    private void toggle() {
        activity.findViewById(R.id.layout_toggle_switch).performClick();
        // Gives the drawn screen 500 ms so the switch's slide finishes; the body visibilities are
        // asserted only after this.
        Display.run(activity, 500);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void toggleSwitchesBetweenNormalAndKidsHome() {
        open();
        // Without a login, the normal side shows the login body. The categories body appears only
        // in tests that log in first.
        assertTrue(shown(activity, R.id.layout_login_setting_body));
        assertFalse(shown(activity, R.id.layout_kidsmode_setting_body));

        toggle();
        assertTrue(shown(activity, R.id.layout_kidsmode_setting_body));
        assertFalse(shown(activity, R.id.layout_login_setting_body));
        assertTrue(shown(activity, R.id.tv_switch_text_right_selected));

        toggle();
        assertTrue(shown(activity, R.id.layout_login_setting_body));
        assertFalse(shown(activity, R.id.layout_kidsmode_setting_body));
        assertTrue(shown(activity, R.id.tv_switch_text_left_selected));
    }

    @Test
    public void categoriesLoadWithSavedOnesCheckedAndArePicked() throws Exception {
        // Saved ids "2,4" must come back checked as 과학 and 역사. Together with the other tests, this
        // ties id n to the n-th chip: 1 애니메이션, 2 과학, 3 영어, 4 역사, 5 음악.
        savedOnServer(app, "viewer01", "2,4");
        TestApp.loggedIn("viewer01", "tv1234", true);
        open();
        // The chips come from an asynchronous server load, so the test waits for all five before
        // clicking any.
        awaitChips(activity, "과학,역사");
        assertTrue(shown(activity, R.id.layout_normal_setting_body));
        View selectAll = activity.findViewById(R.id.chkbtn_select_all);
        assertFalse(selectAll.isSelected());

        chip(activity, "음악").performClick();
        chip(activity, "과학").performClick();
        // Names come in screen order, not click order: 음악 was checked before 역사 changed but is
        // listed after it.
        assertEquals("역사,음악", checked(activity));

        // Select-all checks every chip. Unchecking any one chip clears select-all, and re-checking
        // the last missing chip sets it again, so its state follows the chips both ways.
        selectAll.performClick();
        assertEquals("애니메이션,과학,영어,역사,음악", checked(activity));
        assertTrue(selectAll.isSelected());
        chip(activity, "영어").performClick();
        assertFalse(selectAll.isSelected());
        chip(activity, "영어").performClick();
        assertTrue(selectAll.isSelected());

        // A second click on a selected select-all unchecks every chip, leaving an empty list.
        selectAll.performClick();
        assertEquals("", checked(activity));
    }

    @Test
    public void saveStoresKidsChoiceAndSendsCategoriesAndHomeMode() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        // Starts in kids mode with both watch times set. Switching to normal and saving must clear
        // the kids choice and reset both times to 0.
        prefs.setKidsMode(true);
        prefs.setLastWatchTime(1000L);
        prefs.setRemainingWatchTime(2000L);
        TestApp.loggedIn("viewer01", "tv1234", true);
        open();
        assertTrue(shown(activity, R.id.layout_kidsmode_setting_body));
        // From kids mode the toggle goes to the normal side, where this user's chips load with
        // nothing checked.
        toggle();
        awaitChips(activity, "");
        chip(activity, "영어").performClick();
        chip(activity, "음악").performClick();

        // The preferences are asserted right after the click, while finishing is awaited, so they
        // change before the server answers the save.
        click(R.id.btn_setting);
        assertFalse(prefs.isKidsMode());
        assertEquals(0L, prefs.getLastWatchTime());
        assertEquals(0L, prefs.getRemainingWatchTime());
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Server calls are keyed by the encrypted id, the same form savedOnServer sends.
        String userId = new Encryptor().encrypt("viewer01");
        Map<String, String> saved = rule.server.lastCall("tvapp/category/save");
        // Checking 영어 and 음악 is sent as ids "3,5".
        assertEquals("3,5", saved.get("categorys"));
        assertEquals(userId, saved.get("userId"));
        // The home mode arrives through a separate, later call, so it is awaited on its own. After
        // switching to normal, the expected code is "G".
        await(() -> rule.server.homeMode(userId) != null);
        assertEquals("G", rule.server.homeMode(userId));
    }

    @Test
    public void savingKidsModeFinishesAtOnceWithoutCategories() {
        // A current last-watch time, which choosing kids mode must reset to 0.
        AppPreferences.getInstance().setLastWatchTime(System.currentTimeMillis());
        open();
        toggle();

        // With no login and kids mode chosen, Save finishes at once and sends no category save.
        // Only "tvapp/main/setLog" carries the mode, as "K".
        click(R.id.btn_setting);
        assertTrue(activity.isFinishing());
        assertTrue(AppPreferences.getInstance().isKidsMode());
        assertEquals(0L, AppPreferences.getInstance().getLastWatchTime());
        await(() -> rule.server.lastCall("tvapp/main/setLog") != null);
        assertEquals("K", rule.server.lastCall("tvapp/main/setLog").get("mnDs"));
        assertTrue(rule.server.calls("tvapp/category/save").isEmpty());
    }

    @Test
    public void closeWithUnsavedChangesAsksToDiscardThem() throws Exception {
        savedOnServer(app, "viewer01", "1");
        TestApp.loggedIn("viewer01", "tv1234", true);
        open();
        awaitChips(activity, "애니메이션");
        click(R.id.iv_homesetting_close);
        // With nothing changed since loading, Close finishes without a popup.
        assertTrue("unchanged closes at once", activity.isFinishing());

        open();
        awaitChips(activity, "애니메이션");
        chip(activity, "영어").performClick();
        click(R.id.iv_homesetting_close);
        assertEquals(app.getString(R.string.home_setting_popup_cancel_title), popupText(R.id.popup_title));
        // Cancel keeps the screen open, with the change still pending.
        popupClick(R.id.popup_btn_cancel);
        assertFalse(activity.isFinishing());

        // Back goes through the same discard check as the Close icon. The one recorded save is the
        // one savedOnServer made, so discarding sent nothing.
        activity.onBackPressed();
        popupClick(R.id.popup_btn_confirm);
        assertTrue(activity.isFinishing());
        assertEquals(1, rule.server.calls("tvapp/category/save").size());
    }

    @Test
    public void closeAfterOnlyTheModeChangedAsksToDiscardIt() {
        // A mode change alone, with no login and so no categories, still counts as unsaved.
        // Confirming the discard finishes and leaves kids mode off.
        open();
        toggle();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.home_setting_popup_cancel_title), popupText(R.id.popup_title));
        popupClick(R.id.popup_btn_confirm);
        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getInstance().isKidsMode());
    }

    @Test
    public void withNoCategorySelectedSaveIsRefused() throws Exception {
        TestApp.loggedIn("viewer01", "tv1234", true);
        open();
        awaitChips(activity, "");
        // With no chip checked, Save is disabled and Close shows the select-a-category popup
        // instead of the discard one. Confirming that popup keeps the screen open.
        assertFalse(activity.findViewById(R.id.btn_setting).isEnabled());

        click(R.id.iv_homesetting_close);
        assertEquals(app.getString(R.string.home_setting_popup_select_title), popupText(R.id.popup_title));
        popupClick(R.id.popup_btn_confirm);
        assertFalse(activity.isFinishing());

        // One checked chip is enough to enable Save.
        chip(activity, "역사").performClick();
        assertTrue(activity.findViewById(R.id.btn_setting).isEnabled());
    }

    @Test
    public void networkErrorsOfferRetryOrExit() throws Exception {
        TestApp.loggedIn("viewer01", "tv1234", true);
        // Requests go to an address the test expects to fail, so the category load shows the
        // network-error popup.
        AppConfig.setBaseUrl("http://localhost:1/");
        open();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.popup_title_networkerror), popupText(R.id.popup_title));

        // The working base URL is restored before the confirm (retry), so the reload reaches the
        // server and the chips appear.
        AppConfig.setBaseUrl(rule.server.baseUrl());
        popupClick(R.id.popup_btn_confirm);
        awaitChips(activity, "");

        // Breaks the address again so that only the save fails: the error popup shows and the
        // screen stays open.
        AppConfig.setBaseUrl("http://localhost:1/");
        chip(activity, "과학").performClick();
        click(R.id.btn_setting);
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.popup_title_networkerror), popupText(R.id.popup_title));
        assertFalse(activity.isFinishing());

        // Cancel on the error popup is the exit choice: the screen finishes, and tearDown cancels
        // the app-wide exit it requested.
        popupClick(R.id.popup_btn_cancel);
        assertTrue(activity.isFinishing());
    }
}
