/*
 * Drives the in-app browser opened on PAGE, with WebPage standing in for the engine's callbacks
 * and for the page's bridge calls. setUp builds a fresh activity. A test calls open() again
 * whenever the previous activity has finished, because view and page are bound to the activity
 * they came from. Each test presses a button or feeds a callback, then asserts on the loaded URL,
 * the view's settings, the clipboard, the intents the application was asked to start, or the
 * activity's result and finishing state.
 */
package com.obdafen.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The in-app browser: its buttons, its More menu, the page's bridge, app schemes and load errors. */
@RunWith(RobolectricTestRunner.class)
public class WebViewerActivityTest {
    /**
     * The link the activity is opened with. NEXT is a second page of the same site, reached by a
     * tap or by a bridge call.
     */
    private static final String PAGE = "https://www.example.org/vod/1029";
    private static final String NEXT = "https://www.example.org/vod/1030";

    private Application app;
    private WebViewerActivity activity;
    private WebView view;
    private WebPage page;

    @Before
    public void setUp() {
        app = TestApp.started();
        open();
    }

    /**
     * Rebuilds the activity from an intent carrying PAGE as its linkUrl extra and rebinds view and
     * page to the new one, replacing the fields left by the previous activity.
     */
    private void open() {
        Intent intent = new Intent(app, WebViewerActivity.class).putExtra("linkUrl", PAGE);
        activity = Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.wv_webviewer);
        page = new WebPage(view);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Pops the next intent the application was asked to start, or null when none is left, so each
     * call sees a later launch.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensItsLink_andGoesBackThroughItsOwnHistory() {
        // The page is loaded from the linkUrl extra as the activity starts, and the WebView
        // refuses mixed content.
        assertEquals(PAGE, page.url());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        page.loaded();
        // The app takes over a tapped link and loads it into the same view, so the last loaded URL
        // becomes NEXT.
        assertTrue(page.tap(NEXT));
        assertEquals(NEXT, page.url());
        page.loaded();

        // The back button steps through the view's own history to PAGE. Once no earlier entry is
        // left, the system Back finishes the activity.
        click(R.id.iv_web_back);
        assertEquals(PAGE, page.url());
        page.loaded();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forwardRefreshAndClose() {
        // Two history entries and one step back make forward possible. The shadow counts the
        // goForward and reload calls instead of running them.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).pushEntryToHistory(NEXT);
        view.goBack();

        click(R.id.iv_web_next);
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        click(R.id.iv_web_refresh);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        click(R.id.iv_web_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenu_copiesTheLink_opensItInTheBrowser_andSizesTheText() {
        page.loaded();
        View menu = activity.findViewById(R.id.webviewer_more_layout);
        // The More menu opens on its button and hides again after the link is copied.
        click(R.id.iv_web_more);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(R.id.menu_link_copy);
        assertEquals(View.GONE, menu.getVisibility());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.iv_web_more);
        click(R.id.menu_browser);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        // Text zoom moves in steps of 10 from 100: two steps up give 120, one step down gives 110,
        // and original resets it to 100.
        click(R.id.menu_text_bigger);
        click(R.id.menu_text_bigger);
        assertEquals(120, view.getSettings().getTextZoom());
        click(R.id.menu_text_smaller);
        assertEquals(110, view.getSettings().getTextZoom());
        click(R.id.menu_text_original);
        assertEquals(100, view.getSettings().getTextZoom());
    }

    @Test
    public void bridge_opensALink_exitsWithData_closes_andReloads() {
        // The page's script makes bridge calls that are posted to the main looper, so idle() must
        // run before the result is checked.
        page.bridge().linkOpen(NEXT);
        WebPage.idle();
        assertEquals(NEXT, page.url());

        page.bridge().popExit("lectId=3100");
        WebPage.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("lectId=3100", shadowOf(activity).getResultIntent().getStringExtra("popupData"));

        // Each exit finishes the activity, so a fresh one is opened before the next bridge call.
        open();
        page.bridge().popClose();
        WebPage.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        open();
        page.bridge().vodReload();
        WebPage.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // vodReload sets RESULT_OK with no result intent, unlike popExit, whose data travels in
        // popupData.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void bridge_loginResults() {
        // A failed login (0, 3) shows the id/password popup. Confirming it turns auto login off
        // and keeps the browser open.
        page.bridge().loginResult(0, 3);
        WebPage.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_message);
        assertEquals(activity.getString(R.string.popup_login_id_pw_failed_msg), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_confirm).performClick();
        assertFalse(AppPreferences.getInstance().isAutoLogin());
        assertFalse(activity.isFinishing());

        // Result 2 shows a popup whose confirm logs the user in and finishes the activity. Result
        // 1 does the same with no click at all.
        page.bridge().loginResult(2, 0);
        WebPage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_confirm).performClick();
        assertTrue(AppPreferences.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());

        // The logged-in state is cleared first so that the last case is seen to set it again.
        AppPreferences.getInstance().setLoggedIn(false);
        open();
        page.bridge().loginResult(1, 0);
        WebPage.idle();
        assertTrue(AppPreferences.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentAndAppSchemes_goToTheAppOrTheStore() {
        // An app scheme that resolves to an activity is started directly, with the same URI.
        Intent isp = new Intent(Intent.ACTION_VIEW, Uri.parse("ispmobile://TID=77"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(isp, new ResolveInfo());
        assertTrue(page.tap("ispmobile://TID=77"));
        assertEquals("ispmobile://TID=77", started().getDataString());

        String kakao = "intent://pay?id=9#Intent;scheme=kakaotalk;package=com.kakao.talk;end";
        assertTrue(page.tap(kakao));
        assertEquals("market://details?id=com.kakao.talk", started().getDataString());
        assertTrue(page.tap("market://details?id=com.kakao.talk"));
        assertEquals("market://details?id=com.kakao.talk", started().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.kakao.talk";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertTrue(page.tap(kakao));
        Intent toApp = started();
        assertEquals("kakaotalk://pay?id=9", toApp.getDataString());
        assertTrue(toApp.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(page.tap("market://details?id=com.kakao.talk"));
        assertNull(started());
        assertEquals(PAGE, page.url());
    }

    @Test
    public void loadError_showsTheErrorPage_andBackSkipsIt() {
        page.loaded();
        page.tap(NEXT);
        // A failure reported for a URL other than the page being loaded leaves the page alone.
        // Only the failure of the page itself swaps in the phone error page.
        page.fails(NEXT + "/app.js", -2);
        assertEquals(NEXT, page.url());
        page.fails(NEXT, -2);
        assertEquals(ErrorReporter.PHONE_ERROR_PAGE, page.url());
        page.loaded();

        // Back skips the error page and returns to PAGE rather than to the failed NEXT.
        click(R.id.iv_web_back);
        assertEquals(PAGE, page.url());
    }
}
