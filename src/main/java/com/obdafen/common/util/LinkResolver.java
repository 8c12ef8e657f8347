package com.obdafen.common.util;

/**
 * Turns an app link into the address of its page. The app's links carry a routing parameter
 * (link=ext, link=full, link=onair ...) that tells the app how to open them; a page opened in the
 * app's own viewer is loaded without it.
 */
public class LinkResolver {
    /** The url without its query parameter named param; null, or a url without it, comes back as is. */
    public static String resolve(String url, String param) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return url;
        }
        int fragmentStart = url.indexOf('#', queryStart);
        int queryEnd = fragmentStart < 0 ? url.length() : fragmentStart;
        StringBuilder kept = new StringBuilder();
        for (String pair : url.substring(queryStart + 1, queryEnd).split("&")) {
            if (pair.isEmpty() || pair.equals(param) || pair.startsWith(param + "=")) {
                continue;
            }
            kept.append(kept.length() == 0 ? "?" : "&").append(pair);
        }
        return url.substring(0, queryStart) + kept + url.substring(queryEnd);
    }
}
