/*
 * Exposes methods to page JavaScript through @JavascriptInterface and turns web calls into native
 * actions for the hosting FragmentActivity. Most calls first reject a null or empty string
 * argument. They then either build a route string from an ActionPrefix path and pass it to
 * dispatchAction, which looks up a DeepLinkHandler in ActionRegistry and runs it against the
 * activity, or act directly through the context of the environment from
 * WebViewHelper.getNetworkManager. Search history is kept in the shared preference "searchKeyList"
 * and the mobile-data choice in "settingUseDataForWatchVideo". JSON arguments are parsed with Gson
 * into DTOs.
 */
package app.webview;

import app.mobile.FileChooserController;
import app.mobile.AppEnvironment;
import app.mobile.WebViewHelper;
import app.deeplink.ActionPrefix;
import app.deeplink.DeepLinkHandler;
import app.route.ActionRegistry;
import app.log.Logger2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.obdafen.android.base.BaseActivity;
import com.obdafen.android.data.dto.BadgePopupKeyDto;
import com.obdafen.android.data.dto.SearchRemoveKeyDto;
import com.obdafen.android.ui.main.MainActivity;
import com.obdafen.android.ui.settings.SettingActivity;
import com.obdafen.android.ui.thunder.ThunderCodeActivity;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.Objects;

public final class PlayAppBridge {
    /**
     * Activity used for every helper lookup and passed to each dispatched handler; it is final, so
     * one bridge serves one activity.
     */
    public final FragmentActivity activity;

    public PlayAppBridge(FragmentActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void playAppAdAlert() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_PUSH_AD_ALERT_RETRY.path);
    }

    /**
     * Adds a non-empty keyword to the search history; playAppSearchHistoryDel calls the same
     * method with false to remove a single keyword.
     */
    @JavascriptInterface
    public final void playAppAddSearchKeyword(String keyword) {
        logEntry();
        if (keyword != null && !keyword.isEmpty()) {
            logEntry();
            c_2.I(this.activity).addSearchKeyword(keyword, true);
        }
    }

    /**
     * Back navigation is forwarded only when the environment's context is a BaseActivity; any
     * other context makes this a no-op.
     */
    @JavascriptInterface
    public final void playAppBack() {
        logEntry();
        Context context = WebViewHelper.getNetworkManager(this.activity).context;
        if (context != null && (context instanceof BaseActivity)) {
            ((BaseActivity) context).onBackEvent();
        }
    }

    /**
     * Shows the popup only when the parsed supportYn is present and not exactly "N", so "Y", "y"
     * and even "n" all pass. It also requires the environment's context to be a MainActivity; the
     * popup loads supportUrl.
     */
    @JavascriptInterface
    public final void playAppBadgePopupShow(String json) {
        logEntry();
        if (json == null || json.isEmpty()) {
            return;
        }
        logEntry();
        AppEnvironment environment = d_2.w(this.activity);
        if (!json.isEmpty()) {
            BadgePopupKeyDto badgePopupKeyDto = new Gson().fromJson(json, BadgePopupKeyDto.class);
            if (badgePopupKeyDto != null) {
                String supportYn = badgePopupKeyDto.getSupportYn();
                if ((supportYn != null && !supportYn.isEmpty()) && !Objects.equals(badgePopupKeyDto.getSupportYn(), "N")) {
                    Context context = environment.context;
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).getMainController().showPopup(badgePopupKeyDto.getSupportUrl(), true);
                    }
                }
            }
        }
    }

    /**
     * Asks the environment to open a fixed external app by its package name.
     */
    @JavascriptInterface
    public final void playAppBandi() {
        logEntry();
        WebViewHelper.getNetworkManager(this.activity).openApp("kr.ebs.bandi");
    }

    @JavascriptInterface
    public final void playAppBandiOpen(String path, String query) {
        logEntry();
        if (path == null || path.isEmpty()) {
            return;
        }
        logEntry();
        Context context = WebViewHelper.getNetworkManager(this.activity).context;
        if (context == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ebsbandi://");
        sb.append(path);
        if (query != null && !query.isEmpty()) {
            sb.append("?");
            sb.append(query);
        }
        logEntry();
        // Falls back to the store page when the app is missing or cannot be opened.
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry; control then falls through to the store link below.
            if (context.getPackageManager().getLaunchIntentForPackage("kr.ebs.bandi") != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                // instead of stacking a new one; NEW_TASK is needed because the context is a plain
                // Context, not necessarily an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(sb.toString()));
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            Logger2.warn();
        } catch (Throwable t) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=kr.ebs.bandi")));
            throw t;
        }
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=kr.ebs.bandi")));
    }

    /**
     * Opens the system cast settings screen; it is a no-op when the environment has no context.
     */
    @JavascriptInterface
    public final void playAppCastSettings() {
        logEntry();
        Context context = WebViewHelper.getNetworkManager(this.activity).context;
        if (context != null) {
            context.startActivity(new Intent("android.settings.CAST_SETTINGS"));
        }
    }

    /**
     * Only shows a short toast; no mode change happens.
     */
    @JavascriptInterface
    public final void playAppChangeFullMode() {
        logEntry();
        Toast.makeText(this.activity, "Webinterface playAppChageFullMode is not use!!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches a fixed path with no arguments; whatever handler is registered for it decides the
     * player change.
     */
    @JavascriptInterface
    public final void playAppChangeMiniMode() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_VOD_MINI.path);
    }

    @JavascriptInterface
    public final void playAppChangeOriginMode() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_VOD_ORIGIN.path);
    }

    @JavascriptInterface
    public final void playAppCloseVodControlWebView() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_VOD_CLOSE.path);
    }

    @JavascriptInterface
    public final void playAppFacebookLogin() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_LOGIN_FACEBOOK.path);
    }

    /**
     * Tells the page whether video may play now. It returns true unless mobile data is not allowed
     * and the network type is 0 or 1. For example, preference false with type 1 gives false,
     * preference true gives true for any type, and a missing context returns true before
     * preferences are read.
     */
    @JavascriptInterface
    public final boolean playAppGetLteMode() {
        AppEnvironment environment = WebViewHelper.getNetworkManager(this.activity);
        Context context = environment.context;
        boolean result = true;
        if (context == null) {
            return true;
        }
        boolean booleanPreferences = WebViewHelper.getSharedUtils(context).preferences.getBoolean("settingUseDataForWatchVideo", false);
        int networkType = environment.getNetworkType();
        if (!booleanPreferences && (networkType == 1 || networkType == 0)) {
            result = false;
        }
        logEntry();
        return result;
    }

    @JavascriptInterface
    public final void playAppGoogleLogin() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_LOGIN_GOOGLE.path);
    }

    @JavascriptInterface
    public final void playAppHideTitle() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_HIDE_TITLE.path);
    }

    @JavascriptInterface
    public final void playAppHome() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_HOME.path);
    }

    /**
     * Routes an in-app web link; buildRouteUrl passes the URL through AppEnvironment.encodeUrl
     * before placing it as the url parameter.
     */
    @JavascriptInterface
    public final void playAppInnerLinkToWeb(String url) {
        logEntry();
        if (url == null || url.isEmpty()) {
            return;
        }
        logEntry();

        dispatchAction(buildRouteUrl(ActionPrefix.PLAY_INNER_LINK_TO_WEB, "url", url));
    }

    /**
     * Logs out directly without going through the route registry; playAppSetUserLogin with empty
     * data does the same.
     */
    @JavascriptInterface
    public final void playAppLogout() {
        logEntry();
        d_2.w(this.activity).logout();
    }

    @JavascriptInterface
    public final void playAppMenu() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_MENU.path);
    }

    /**
     * Opens another app by the package name the page supplies.
     */
    @JavascriptInterface
    public final void playAppOutLinkToApp(String packageName) {
        logEntry();
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        logEntry();
        WebViewHelper.getNetworkManager(this.activity).openApp(packageName);
    }

    /**
     * Opens the URL through the environment rather than loading it in this WebView.
     */
    @JavascriptInterface
    public final void playAppOutLinkToWeb(String url) {
        logEntry();
        if (url == null || url.isEmpty()) {
            return;
        }
        logEntry();
        WebViewHelper.getNetworkManager(this.activity).openUrl(url);
    }

    /**
     * Returns the stored search history string and never returns null: a missing key yields the ""
     * default, and a null result is also mapped to "".
     */
    @JavascriptInterface
    public final String playAppSearchHistory() {
        logEntry();
        String stringPreferences = WebViewHelper.getSharedUtils(c_2.I(this.activity).context).preferences.getString("searchKeyList", "");
        if (stringPreferences == null) {
            stringPreferences = "";
        }
        return stringPreferences;
    }

    /**
     * A non-empty allDel equal to Y in either case clears the whole list by storing "".
     * Upper-casing with Locale.ROOT keeps the result independent of the device locale. Otherwise a
     * non-empty keyword is removed through addSearchKeyword with false. allDel wins, so a keyword
     * sent together with allDel "y" is ignored.
     */
    @JavascriptInterface
    public final void playAppSearchHistoryDel(String json) {
        logEntry();
        if (json == null || json.isEmpty()) {
            return;
        }
        logEntry();
        FileChooserController controller = c_2.I(this.activity);
        SearchRemoveKeyDto searchRemoveKeyDto = new Gson().fromJson(json, SearchRemoveKeyDto.class);
        if (searchRemoveKeyDto == null) {
            return;
        }
        String allDel = searchRemoveKeyDto.getAllDel();
        if (allDel != null && !allDel.isEmpty()) {
            String upperCase = searchRemoveKeyDto.getAllDel().toUpperCase(Locale.ROOT);
            if ("Y".equals(upperCase)) {
                WebViewHelper.getSharedUtils(controller.context).putStringPreferences("searchKeyList", "");
                return;
            }
        }
        String keyword = searchRemoveKeyDto.getKeyword();
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        controller.addSearchKeyword(searchRemoveKeyDto.getKeyword(), false);
    }

    /**
     * Sets mobile data as allowed, after which playAppGetLteMode returns true; no method in this
     * class sets the preference back to false.
     */
    @JavascriptInterface
    public final void playAppSetLteMode() {
        WebViewHelper.getSharedUtils(this.activity).putBooleanPreferences("settingUseDataForWatchVideo", true);
    }

    /**
     * Non-empty user data is routed as the encoded data parameter of the login action; null or
     * empty data logs the user out instead.
     */
    @JavascriptInterface
    public final void playAppSetUserLogin(String userData) {
        logEntry();
        if (userData != null && !userData.isEmpty()) {
            logEntry();

            dispatchAction(buildRouteUrl(ActionPrefix.PLAY_USER_LOGIN, "data", userData));
        } else {
            d_2.w(this.activity).logout();
            logEntry();
        }
    }

    /**
     * Starts SettingActivity from the environment's context; it is a no-op without a context.
     */
    @JavascriptInterface
    public final void playAppSettings() {
        logEntry();
        Context context = WebViewHelper.getNetworkManager(this.activity).context;
        if (context != null) {
            context.startActivity(new Intent(context, SettingActivity.class));
        }
    }

    /**
     * Shows a dialog carrying only the message, with the remaining arguments null.
     */
    @JavascriptInterface
    public final void playAppShowAlert(String message) {
        logEntry();
        if (message == null || message.isEmpty()) {
            return;
        }
        logEntry();
        WebViewHelper.getDialogController(this.activity).show(true, null, message, null, null, null);
    }

    @JavascriptInterface
    public final void playAppShowEventAlert(String data) {
        logEntry();
        if (data == null || data.isEmpty()) {
            return;
        }
        logEntry();

        WebViewHelper.getDefaultNetworkManager();
        // appendQueryParameter percent-encodes its value, so the encodeUrl result is encoded a
        // second time in the route string. A handler reading the parameter gets the encodeUrl
        // output back.
        String encodeUrl = AppEnvironment.encodeUrl(data);
        dispatchAction(Uri.parse(ActionPrefix.PLAY_EVENT_ALERT.path).buildUpon().appendQueryParameter("data", encodeUrl).build().toString());
    }

    @JavascriptInterface
    public final void playAppShowTitle() {
        logEntry();

        dispatchAction(ActionPrefix.PLAY_SHOW_TITLE.path);
    }

    @JavascriptInterface
    public final void playAppShowVodControlWebView(String url) {
        logEntry();
        if (url == null || url.isEmpty()) {
            return;
        }
        logEntry();

        dispatchAction(buildRouteUrl(ActionPrefix.PLAY_VOD_SHOW, "url", url));
    }

    @JavascriptInterface
    public final void playAppThunderCode() {
        logEntry();
        Context context = WebViewHelper.getNetworkManager(this.activity).context;
        if (context != null) {
            context.startActivity(new Intent(context, ThunderCodeActivity.class));
        }
    }

    // Builds "<action path>?<key>=<encoded value>".
    public static String buildRouteUrl(ActionPrefix actionPrefix, String key, String value) {
        // The action path is used as is, so it must not already hold a query, or the result would
        // contain two ? separators. The key is not encoded, so callers pass only fixed keys.
        String path = actionPrefix.path;
        WebViewHelper.getDefaultNetworkManager();
        return path + "?" + key + "=" + AppEnvironment.encodeUrl(value);
    }

    /**
     * Writes an empty debug entry; bridge methods call it on entry and again once their argument
     * checks pass.
     */
    public static void logEntry() {
        Logger2.debug(new Object[0]);
    }

    /**
     * Passes the full string, query included, to ActionRegistry.find. An unknown path does
     * nothing, and any Exception from the lookup or the handler is logged and swallowed, so
     * JavaScript callers never see a failure.
     */
    public final void dispatchAction(String resolvedPath) {
        try {
            DeepLinkHandler handler = ActionRegistry.getInstance().find(resolvedPath);
            if (handler != null) {
                handler.handle(activity);
            }
        } catch (Exception e) {
            Logger2.error(new Object[0]);
        }
    }
}
