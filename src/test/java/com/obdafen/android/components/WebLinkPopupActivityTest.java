/*
 * Tests the web popup activity, started directly with its extras. The page is driven through
 * WebPage, which calls the WebView's bridge, simulates link taps and load errors, and reads the
 * current URL. linkUrl is always the same page, and other extras come in key/value pairs. The
 * tests cover sizing from extras, bridge calls that open links, exit with data or close, login
 * results that end in push consent, how tapped URLs are routed, and the error page on a load
 * failure.
 */
package com.obdafen.android.components;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The web popup, started directly (nothing in this version starts it). */
@RunWith(RobolectricTestRunner.class)
public class WebLinkPopupActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static final String PAGE = "https://www.example.org/event/2048";

    private Application app;
    private WebLinkPopupActivity activity;
    private WebView view;
    private WebPage page;

    @Before
    public void setUp() {
        app = TestApp.started();
    }

    private void open(String... extras) {
        Intent intent = new Intent(app, WebLinkPopupActivity.class).putExtra("linkUrl", PAGE);
        // Extras alternate key then value, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        activity = Robolectric.buildActivity(WebLinkPopupActivity.class, intent).setup().get();
        // Each open replaces the activity, view and page fields, so later calls in a test act on
        // the newest popup.
        view = activity.findViewById(R.id.wv_popup);
        page = new WebPage(view);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void fullOrHalfPopup_sizedByItsExtras() {
        open();
        assertEquals(PAGE, page.url());
        // The page must block mixed content and, without a popupType, fill the full width.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);

        // With the half type, width and height are given in dp. 200 by 150 becomes floor(200 ×
        // density) by floor(150 × density) pixels, for example 400 by 300 at density 2.
        open("popupType", "half", "popupWidth", "200", "popupHeight", "150");
        WebPage.idle();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) Math.floor(200 * density), view.getMeasuredWidth());
        assertEquals((int) Math.floor(150 * density), view.getMeasuredHeight());
    }

    @Test
    public void bridge_opensALink_exitsWithData_andCloses() {
        open();
        page.bridge().linkOpen("https://www.example.org/event/2049");
        WebPage.idle();
        assertEquals("https://www.example.org/event/2049", page.url());

        // popExit must finish with RESULT_OK and its argument in the popupData result extra.
        // popClose must finish with RESULT_CANCELED.
        page.bridge().popExit("lectId=3100");
        WebPage.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("lectId=3100", shadowOf(activity).getResultIntent().getStringExtra("popupData"));

        open();
        page.bridge().popClose();
        WebPage.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void bridge_loginSuccess_asksForPushConsent_thenCloses() throws Exception {
        TestApp.loggedIn("viewer01", "tv1234", true);
        open();
        // loginResult(0, 1) must show the long-unused account message. Cancelling it leaves the
        // activity up.
        page.bridge().loginResult(0, 1);
        WebPage.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_message);
        assertEquals(activity.getString(R.string.popup_login_longtime_unused_msg), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_cancel).performClick();

        // Success (1, 0) must then show the consent popup, told apart from the first by its
        // different message view. Cancelling it saves rcvAgree N and finishes.
        page.bridge().loginResult(1, 0);
        WebPage.idle();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_message) != message);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        consent.findViewById(R.id.popup_btn_cancel).performClick();
        await(activity::isFinishing);
        assertEquals("N", rule.server.lastCall("tvapp/push/saveDeviceInfo").get("rcvAgree"));
    }

    @Test
    public void links_andAppSchemes() {
        open();
        // Plain https links load in place. intent: links start their target, and the second intent
        // link ends on the market page of its package.
        assertTrue(page.tap("https://www.example.org/event/2050"));
        assertEquals("https://www.example.org/event/2050", page.url());
        assertTrue(page.tap("intent:kakaolink://send?appkey=1#Intent;package=com.kakao.talk;end"));
        assertEquals("kakaolink://send?appkey=1#Intent;package=com.kakao.talk;end", started().getDataString());
        assertTrue(page.tap("intent://pay#Intent;scheme=kakaotalk;package=com.kakao.pay;end"));
        assertEquals("market://details?id=com.kakao.pay", started().getDataString());
        assertTrue(page.tap("market://details?id=com.kakao.pay"));
        assertEquals("market://details?id=com.kakao.pay", started().getDataString());
        assertFalse(activity.isFinishing());

        // With storage permission granted, a link carrying link=ext is opened outside with its own
        // URL and the popup finishes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(page.tap("https://www.example.org/event/2048?link=ext"));
        assertEquals("https://www.example.org/event/2048?link=ext", started().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadError_showsTheErrorPage() {
        open();
        // Error code -2 on the main page must swap in the phone error page.
        page.fails(PAGE, -2);
        assertEquals(ErrorReporter.PHONE_ERROR_PAGE, page.url());
    }
}
