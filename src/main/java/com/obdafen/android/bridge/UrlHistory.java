package com.obdafen.android.bridge;

import android.webkit.WebView;

import java.util.ArrayList;

/**
 * The web viewer's own history of the pages it showed, without the local error pages, so Back
 * returns to the last real page even after an error.
 */
public class UrlHistory {
    private final ArrayList<String> urls = new ArrayList<>();

    /** Records a shown page; a local file (the error page) or a repeat of the last one is skipped. */
    public void addUrl(String url) {
        if (url == null || url.startsWith("file:///")) {
            return;
        }
        if (urls.isEmpty() || !urls.get(urls.size() - 1).equals(url)) {
            urls.add(url);
        }
    }

    /** Loads the page before the current one; false when there is none. */
    public boolean goBack(WebView view) {
        if (urls.size() < 2) {
            return false;
        }
        urls.remove(urls.size() - 1);
        view.loadUrl(urls.get(urls.size() - 1));
        return true;
    }
}
