/*
 * Drives the login flow end to end under Robolectric. Each test opens the home setting screen
 * logged out, taps its login button, and builds LoginActivity from the intent that screen started
 * for a result. The page's outcome is played by calling the bridge object registered on the
 * WebView, then draining the main looper so popups and finishing happen before the assertions. A
 * failed load is raised through the WebView client's error callback. Results are handed back to
 * the home screen with receiveResult, so the tests can check which body it shows and which server
 * calls it makes afterwards.
 */
package com.obdafen.android.components;

import static com.obdafen.android.components.HomeScreens.awaitChips;
import static com.obdafen.android.components.HomeScreens.popupClick;
import static com.obdafen.android.components.HomeScreens.popupText;
import static com.obdafen.android.components.HomeScreens.savedOnServer;
import static com.obdafen.android.components.HomeScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obdafen.android.R;
import com.obdafen.android.bridge.JavascriptBridge;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AppVersion;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Login from the home setting screen: the login page (played through its bridge) and its answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The rule supplies the server whose recorded calls the back-button test checks through
     * rule.server.calls.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    private HomeSettingActivity home;
    private ShadowActivity.IntentForResult started;
    private LoginActivity login;
    private WebView page;

    @Before
    public void setUp() {
        // Every test reads its strings and seeds server data through the application returned
        // here.
        app = TestApp.started();
    }

    /** Opens the home setting screen logged out and taps its login button. */
    private void openLoginFromHome() {
        // setup() takes the activity through create, start and resume, so the login button exists
        // and is wired before the click.
        home = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
        home.findViewById(R.id.btn_setting_login).performClick();
        // The click only records the login start; this intent and its request code are what the
        // next line builds the login screen from and what the result is later delivered for.
        started = shadowOf(home).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        page = login.findViewById(R.id.wv_login);
    }

    /** What the login page does: reports its result through the ebsTVApp bridge. */
    private void pageReports(int result, int errorCode) {
        // The interface is looked up by the name the activity registered it under; any other name
        // returns null here, and the call on the next line then throws NullPointerException.
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(page).getJavascriptInterface("ebsTVApp");
        // Only result and errorCode vary between reports; the user id, password and the true flag
        // are the same every time.
        bridge.loginResult(result, errorCode, "viewer01", "tv1234", true);
        // Idling runs whatever the bridge call left queued on the main looper, so a finish or
        // popup it causes is visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the WebView does when the page can't be reached. */
    private void pageFailsToLoad() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and the failing URL is the login page itself
        // rather than one of its parts.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup failed", AppConfig.LOGIN_URL);
    }

    @Test
    public void loginFromHomeSettingLoadsTheUsersCategories() throws Exception {
        // The server is seeded for viewer01 before the flow, so the chip check at the end has data
        // to find.
        savedOnServer(app, "viewer01", "3");
        openLoginFromHome();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The home screen must start login with request code 1003, the code its result is later
        // matched by.
        assertEquals(1003, started.requestCode);
        assertEquals(AppConfig.LOGIN_URL, shadowOf(page).getLastLoadedUrl());

        // Result 1 with error code 0 is plain success: the activity finishes with RESULT_OK and
        // the login is stored in preferences.
        pageReports(1, 0);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppPreferences.getInstance().isLoggedIn());
        assertEquals("viewer01", AppVersion.getUserId());

        // The result is delivered by hand because Robolectric does not route it from the finished
        // login activity back to its caller.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        awaitChips(home, "영어");
        assertTrue(shown(home, R.id.layout_normal_setting_body));
        assertFalse(shown(home, R.id.layout_login_setting_body));
    }

    @Test
    public void firstLoginShowsItsInfoThenSucceeds() {
        openLoginFromHome();
        // Result 2 keeps the activity open behind the first-login popup, and only confirming that
        // popup finishes it with RESULT_OK.
        pageReports(2, 0);
        assertEquals(app.getString(R.string.popup_first_login_title), popupText(R.id.popup_title));
        assertFalse(login.isFinishing());

        popupClick(R.id.popup_btn_confirm);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void failedLoginShowsItsCodesPopupAndResetsThePage() {
        openLoginFromHome();
        // A login id is stored before the failure, so the reset that follows the popup can be seen
        // to clear it.
        AppPreferences.getInstance().setLoginId("earlier");
        // Result 0 with error code 3 is expected to show the id/password failure message and leave
        // the user logged out.
        pageReports(0, 3);
        assertEquals(app.getString(R.string.popup_login_id_pw_failed_msg), popupText(R.id.popup_message));
        assertFalse(AppPreferences.getInstance().isLoggedIn());

        // The page is moved off the login URL first, so seeing LOGIN_URL again after confirm
        // proves the page was reloaded.
        page.loadUrl(AppConfig.LOGIN_URL + "?step=2");
        popupClick(R.id.popup_btn_confirm);
        assertFalse(login.isFinishing());
        assertEquals(AppConfig.LOGIN_URL, shadowOf(page).getLastLoadedUrl());
        assertEquals("", AppPreferences.getInstance().getLoginId());
        assertFalse(AppPreferences.getInstance().isAutoLogin());
    }

    @Test
    public void networkErrorOffersRetryOrClose() {
        openLoginFromHome();
        // A failure of the main page swaps in the phone error page and shows the network error
        // popup. Confirm reloads LOGIN_URL, and cancel finishes with RESULT_CANCELED.
        pageFailsToLoad();
        assertEquals(app.getString(R.string.popup_title_networkerror), popupText(R.id.popup_title));
        assertEquals(ErrorReporter.PHONE_ERROR_PAGE, shadowOf(page).getLastLoadedUrl());

        popupClick(R.id.popup_btn_confirm);
        assertEquals(AppConfig.LOGIN_URL, shadowOf(page).getLastLoadedUrl());
        assertFalse(login.isFinishing());

        // A second failure brings up a fresh popup, so its cancel button is tested separately from
        // the first popup's confirm.
        pageFailsToLoad();
        popupClick(R.id.popup_btn_cancel);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void aFailedPartOfThePageShowsNoError() {
        openLoginFromHome();
        // Only a sub-resource fails here, so no dialog may appear and the loaded URL must stay
        // unchanged.
        new WebPage(page).partFails(AppConfig.LOGIN_URL + "img/logo.png");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AppConfig.LOGIN_URL, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backCancelsAndHomeSettingStaysLoggedOut() {
        openLoginFromHome();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        // A cancel carries no data, hence the null intent. The home screen must then keep its
        // logged-out body and request no categories from the server.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, R.id.layout_login_setting_body));
        assertTrue(rule.server.calls("tvapp/category/list").isEmpty());
    }
}
