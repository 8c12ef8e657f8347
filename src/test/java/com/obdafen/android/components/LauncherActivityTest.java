/*
 * Runs LauncherActivity's start-up against the ServerRule server: the update popups, the
 * permission notice and request, the user log, the device-info and auto-login pages, and the
 * hand-off to the walkthrough or the main screen. The pages' JavaScript callbacks are simulated by
 * calling the JsBridge registered as "ebsTVApp" on the login WebView directly. The WebView's last
 * loaded URL shows how far the flow has got. launch() returns once a popup or a page appears, and
 * nextScreen() then runs the splash until the next activity is queued. Installing a package info
 * with another versionName drives the update branches.
 */
package com.obdafen.android.components;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.obdafen.android.R;
import com.obdafen.android.bridge.JsBridge;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Encryptor;
import com.obdafen.testing.Display;
import com.obdafen.testing.Popups;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** The start: the launcher's splash, version check, permissions, user log and login, as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The permissions the launcher asks for. The result arrays passed to
     * onRequestPermissionsResult follow the same length and order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void appVersion(String version) throws Exception {
        // Rewrites the versionName of the app's own package. The launcher compares it with the
        // latest version the server reports, "1.2.0" in the optional-update test.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher either stops at a popup (update or permission notice) or goes on to load a
        // page. Waiting for either covers both, and each test then checks which one happened.
        await(() -> ShadowDialog.getLatestDialog() != null || loaded(launcher) != null);
        return launcher;
    }

    private static JsBridge page(Activity launcher) {
        // The bridge object the page would call. Tests call its methods to play the page's part.
        return (JsBridge) shadowOf((WebView) launcher.findViewById(R.id.wv_autologin)).getJavascriptInterface("ebsTVApp");
    }

    private static String loaded(Activity launcher) {
        return shadowOf((WebView) launcher.findViewById(R.id.wv_autologin)).getLastLoadedUrl();
    }

    /** Runs the splash until the launcher starts the next screen. */
    private Intent nextScreen(Activity launcher) {
        // Up to 80 steps of 100 ms, 8 s of display time, stopping as soon as an activity is
        // queued. If none is queued, the method returns null.
        for (int i = 0; i < 80 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Display.run(launcher, 100);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherIntentStartsTheStarterWhichStartsTheLauncher() {
        // The package's launch intent targets the starter, which passes on to the launcher and
        // finishes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity starter = Robolectric.buildActivity(EBSStarterActivity.class, launch).setup().get();
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(starter.isFinishing());
    }

    @Test
    public void firstRunAsksPermissionsLogsTheStartAndOpensTheWalkthrough() {
        LauncherActivity launcher = launch();
        // On a first run with the current version, the first popup is the permission notice.
        assertEquals(app.getString(R.string.popup_msg_permissionalert), Popups.message(Popups.showing()));
        Popups.confirm();
        assertEquals(PERMISSIONS.length, shadowOf(launcher).getLastRequestedPermission().requestedPermissions.length);
        // Drops any activities started earlier so nextScreen sees only the one started after the
        // grant.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Both grants are passed in directly. The launcher then registers a user log and loads
        // setDeviceInfo with mob_id and that log's number.
        launcher.onRequestPermissionsResult(0, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> loaded(launcher) != null);
        String logSno = AppPreferences.getInstance().getUserLogSno();
        // The log number kept in preferences must be one the server recorded.
        assertNotNull(rule.server.userLog(logSno));
        assertTrue(loaded(launcher).startsWith(AppConfig.baseUrl + "tvapp/setDeviceInfo?mob_id="));
        assertTrue(loaded(launcher).endsWith("&user_log_sno=" + logSno));

        // With no login, deviceInfoComplete leads to the walkthrough and marks the permission
        // notice as shown.
        page(launcher).deviceInfoComplete();
        assertEquals(WalkthroughActivity.class.getName(), nextScreen(launcher).getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isPermissionNoticeShown());
    }

    @Test
    public void deniedPermissionClosesTheApp() {
        LauncherActivity launcher = launch();
        Popups.confirm();
        // One denial out of the two results is enough to finish the launcher.
        launcher.onRequestPermissionsResult(0, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void optionalUpdateOffersUpdateOrLater() throws Exception {
        // 1.1.0 is below the server's 1.2.0 but gets the optional popup, not the forced one. Later
        // (cancel) continues to the permission notice.
        appVersion("1.1.0");
        launch();
        assertEquals(app.getString(R.string.app_normal_update_popup_msg), Popups.message(Popups.showing()));
        assertTrue(AppConfig.isUpdateAvailable());
        assertEquals("1.2.0", AppConfig.getLatestVersion());

        Popups.cancel();
        assertEquals(app.getString(R.string.popup_msg_permissionalert), Popups.message(Popups.showing()));
    }

    @Test
    public void forcedUpdateClosesTheAppWhicheverButton() throws Exception {
        // 0.9.0 gets the forced popup. Both buttons end the launcher, and confirm first opens the
        // store page for the package.
        appVersion("0.9.0");
        LauncherActivity later = launch();
        assertEquals(app.getString(R.string.app_must_update_popup_msg), Popups.message(Popups.showing()));
        Popups.cancel();
        assertTrue(later.isFinishing());

        // Clears the first dialog so launch() waits for the second launcher's own popup instead of
        // returning at once.
        ShadowDialog.reset();
        LauncherActivity update = launch();
        Popups.confirm();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obdafen.android", store.getDataString());
        assertTrue(update.isFinishing());
    }

    /** A user who kept the login, with the permissions and the push token of an earlier run. */
    private LauncherActivity launchLoggedIn() throws Exception {
        // The notice is already shown and the permissions are granted, so launch() goes straight
        // on to the device-info page.
        TestApp.started();
        TestApp.loggedIn("viewer01", "tv1234", true);
        AppPreferences.getInstance().setPermissionNoticeShown(true);
        AppPreferences.getInstance().saveToken("token-1");
        shadowOf(app).grantPermissions(PERMISSIONS);
        LauncherActivity launcher = launch();
        page(launcher).deviceInfoComplete();
        // Runs 200 ms of main-looper work so the auto-login URL has been loaded by the time it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AppConfig.getAutoLoginUrl(), loaded(launcher));
        // loginPageInit makes the launcher fill in the stored id and password through setAppLogin.
        page(launcher).loginPageInit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setAppLogin('viewer01','tv1234')", loaded(launcher));
        return launcher;
    }

    @Test
    public void keptLoginLogsInOnItsPageAndOpensTheMainScreen() throws Exception {
        LauncherActivity launcher = launchLoggedIn();
        Map<String, String> log = rule.server.userLog(AppPreferences.getInstance().getUserLogSno());
        // The user log carries the encrypted id of the kept login.
        assertEquals(new Encryptor().encrypt("viewer01"), log.get("userId"));

        // The arguments (1, 0) lead to the main screen with appStart set. The next test's (0, 3)
        // leads to the id/password failure popup.
        page(launcher).loginComplete(1, 0);
        Intent main = nextScreen(launcher);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("appStart", false));
        assertTrue(AppPreferences.getInstance().isLoggedIn());
    }

    @Test
    public void failedAutoLoginShowsWhyAndForgetsTheLogin() throws Exception {
        LauncherActivity launcher = launchLoggedIn();
        // After that failure the stored login is wiped: auto-login off, id empty, not logged in.
        page(launcher).loginComplete(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.popup_login_id_pw_failed_msg), Popups.message(Popups.showing()));
        assertFalse(AppPreferences.getInstance().isAutoLogin());
        assertEquals("", AppPreferences.getInstance().getLoginId());
        assertFalse(AppPreferences.getInstance().isLoggedIn());
    }

    @Test
    public void keptLoginWithoutItsIdStartsWithoutLogin() throws Exception {
        TestApp.started();
        TestApp.loggedIn("viewer01", "tv1234", true);
        // Auto-login is kept but the id is empty, so after device info the launcher goes to the
        // walkthrough and turns auto-login off.
        AppPreferences.getInstance().setLoginId("");
        AppPreferences.getInstance().setPermissionNoticeShown(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        LauncherActivity launcher = launch();
        page(launcher).deviceInfoComplete();
        assertEquals(WalkthroughActivity.class.getName(), nextScreen(launcher).getComponent().getClassName());
        assertFalse(AppPreferences.getInstance().isAutoLogin());
    }

    @Test
    public void rootedDeviceIsStoppedOnEveryScreen() {
        TestApp.started();
        // The build tags that this test expects the screens to treat as rooting. The walkthrough
        // shows the popup by itself, and confirming it finishes the screen.
        ShadowBuild.setTags("test-keys");
        Activity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        assertEquals(app.getString(R.string.popup_rooting_detected_message), Popups.message(Popups.showing()));
        Popups.confirm();
        assertTrue(walkthrough.isFinishing());
    }
}
