package com.obdafen.android.util;

import android.content.Context;
import android.net.Uri;

import com.obdafen.common.AppConfig;

/**
 * The app's deep links, ebsplay://HOST?QUERY: weblink (url=the page), vodplay, onairplay and the
 * like. A link becomes the address of the app's link page (or, for weblink, the page itself).
 */
public class UriChecker {
    public static final String SCHEME = "ebsplay";

    public static boolean isValidUri(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    public static boolean isAppLink(Uri uri) {
        return isValidUri(uri);
    }

    public static boolean isWebLink(Uri uri) {
        return isAppLink(uri) && "weblink".equals(uri.getHost());
    }

    public static boolean isVodLink(Uri uri) {
        return isAppLink(uri) && "vodplay".equals(uri.getHost());
    }

    /** ebsplay://onairplay?selectChannel=CH1 becomes linkBaseUrl?link=onair&selectChannel=CH1. */
    public static String toLinkUrl(Uri uri, Context context) {
        if (isWebLink(uri)) {
            return uri.getQueryParameter("url");
        }
        String host = uri.getHost();
        String link = host.endsWith("play") ? host.substring(0, host.length() - 4) : host;
        String query = uri.getEncodedQuery();
        return AppConfig.linkBaseUrl + "?link=" + link + (query == null ? "" : "&" + query);
    }
}
