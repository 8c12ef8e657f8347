/*
 * Dispatches a parsed deep link on behalf of an Activity that the callback receives. The link's
 * action type selects one branch by its ordinal: launch another installed app, forward the link to
 * the main screen, open the cast settings or another screen, store user data from the link in
 * preferences, open a web page or app named in a query parameter, or show a dialog built from JSON
 * in the link. The flag provider and parsed link are fixed at construction and only read in
 * handle; ordinals with no branch do nothing.
 */
package app.deeplink;

import app.ui.main.MainActivityNavigator;

import app.prefs.PreferenceStore;

import routing.ParsedLink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import checks.StringUtils;

import com.bumptech.glide.d_2;
import com.obdafen.android.ui.main.MainActivity;
import com.obdafen.android.ui.thunder.ThunderCodeActivity;
import com.google.gson.Gson;

import app.links.LinkFlagProvider;

import app.mobile.AppEnvironment;
import app.mobile.WebViewHelper;

import callback.Callback2;

import data.DeepLinkData;

import logging.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Each handle call reads both fields and returns after at most one action; neither field is
 * changed after construction.
 */
public final class DeepLinkHandler implements Callback2 {
    public final LinkFlagProvider linkFlagProvider;
    public final ParsedLink request;

    public DeepLinkHandler(LinkFlagProvider linkFlagProvider, ParsedLink request) {
        this.linkFlagProvider = linkFlagProvider;
        this.request = request;
    }

    @Override // callback.Callback2
    public final void handle(Object value) {
        // The callback value must be an Activity, and any other type fails with a
        // ClassCastException before any dispatch.
        Activity activity = (Activity) value;
        StringUtils.checkNotNullParameter("it", activity);
        ParsedLink parsedLink = this.request;
        // The link's type and url are untyped and cast here; url may be null or empty, which most
        // branches check before parsing it.
        ActionPrefix actionPrefix = (ActionPrefix) parsedLink.type;
        String url = (String) parsedLink.url;
        // cases are ActionPrefix ordinals
        switch (actionPrefix.ordinal()) {
            // Cases share branches in pairs or runs of ordinals, so adding or reordering
            // ActionPrefix constants silently moves links to a different branch.
            case 5:
            case 15:
            case 16:
                // The lookup returns null when that package is not installed, and then nothing
                // happens; a non-empty link URL is attached as the launched intent's data.
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("kr.ebs.bandi");
                if (launchIntent != null) {
                    if (url != null && url.length() != 0) {
                        launchIntent.setData(Uri.parse(url));
                    }
                    activity.startActivity(launchIntent);
                }
                return;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
                // The main screen gets the whole link URL as intent data and interprets it there
                // rather than here.
                MainActivity.Companion.getClass();
                Intent intent = MainActivityNavigator.createIntent(activity);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                return;
            case 13:
            case 14:
                // Cast settings are opened through the context held by the helper's network
                // manager, and a null context makes this a no-op.
                Context context = WebViewHelper.getNetworkManager(activity).context;
                if (context != null) {
                    context.startActivity(new Intent("android.settings.CAST_SETTINGS"));
                    return;
                }
                return;
            case 29:
            case 30:
                // The environment is kept for its context, which later selects the preference
                // store that receives the user data.
                AppEnvironment environment = d_2.w(activity);
                Logger2.log(new Object[0]);
                if (url == null || url.length() == 0) {
                    return;
                }
                Uri uriParse = Uri.parse(url);
                // Saving needs a non-empty data parameter and a non-null result from
                // AppEnvironment.parseUserData; a link ending in ?data= gives an empty string and
                // returns without writing.
                String queryParameter = uriParse == null ? null : uriParse.getQueryParameter("data");
                if (queryParameter == null) {
                    return;
                }
                Uri uriParse2 = Uri.parse(url);
                String queryParameter2 = uriParse2 != null ? uriParse2.getQueryParameter("data") : null;
                Object userData = queryParameter2 != null ? AppEnvironment.parseUserData(queryParameter2) : null;
                if (queryParameter.length() <= 0 || userData == null) {
                    return;
                }
                PreferenceStore preferenceStore = WebViewHelper.getSharedUtils(environment.context);
                // The parsed user data is stored as JSON under the userData key; apply commits
                // asynchronously, so handle returns before the write reaches disk.
                String json = new Gson().toJson(userData);
                StringUtils.checkNotNullExpressionValue("toJson(...)", json);
                SharedPreferences.Editor editor = preferenceStore.preferences.edit();
                editor.putString("userData", json);
                editor.apply();
                return;
            case 31:
            case 32:
                // Same null-context rule as the cast branch, opening ThunderCodeActivity instead.
                Context context2 = WebViewHelper.getNetworkManager(activity).context;
                if (context2 != null) {
                    context2.startActivity(new Intent(context2, ThunderCodeActivity.class));
                    return;
                }
                return;
            case 51:
            case 52:
                // This branch ignores the link's url and always opens the same fixed address.
                WebViewHelper.getNetworkManager(activity).openUrl("https://about.broadcaster.example/kor/main/index");
                return;
            case 53:
            case 54:
                if (url != null && url.length() != 0) {
                    // A link carrying ?url=X opens X; a missing link URL or missing parameter does
                    // nothing.
                    String linkUrl = Uri.parse(url).getQueryParameter("url");
                    if (linkUrl != null) {
                        WebViewHelper.getNetworkManager(activity).openUrl(linkUrl);
                        return;
                    }
                }
                return;
            case 55:
            case 56:
                if (url != null && url.length() != 0) {
                    // The id query parameter names the app to open; without it nothing happens.
                    String appId = Uri.parse(url).getQueryParameter("id");
                    if (appId != null) {
                        WebViewHelper.getNetworkManager(activity).openApp(appId);
                        return;
                    }
                }
                return;
            case 65:
            case 66:
                if (url != null && url.length() != 0) {
                    String payload = null;
                    DeepLinkData deepLinkData = null;
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        // A non-empty parameter is URL-decoded as UTF-8, so %7B becomes {; an
                        // empty value stays empty and an encoding failure keeps the raw text.
                        payload = uri.getQueryParameter("data");
                        if (payload == null) {
                            payload = null;
                        } else if (payload.length() == 0) {
                            payload = "";
                        } else {
                            try {
                                String decoded = URLDecoder.decode(payload, "UTF-8");
                                StringUtils.checkNotNull(decoded);
                                payload = decoded;
                            } catch (UnsupportedEncodingException unused) {
                                // keep the undecoded value
                            }
                        }
                    }
                    if (payload != null) {
                        WebViewHelper.getDialogController(activity);
                        // An empty payload yields no data and no dialog; otherwise Gson maps the
                        // JSON onto DeepLinkData and throws on malformed JSON.
                        deepLinkData = payload.length() == 0 ? null : (DeepLinkData) new Gson().fromJson(payload, DeepLinkData.class);
                    }
                    if (deepLinkData != null) {
                        WebViewHelper.getDialogController(activity).show(false, null, null, deepLinkData, new Logger2(deepLinkData, this.linkFlagProvider, activity));
                    }
                }
                return;
            // Ordinals with no case, such as 0 to 4, 6, 33, 34, 63 and 64, are ignored.
            default:
                return;
        }
    }
}
