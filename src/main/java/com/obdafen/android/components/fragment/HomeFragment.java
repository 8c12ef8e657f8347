package com.obdafen.android.components.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdafen.android.R;
import com.obdafen.android.components.MainActivity;
import com.obdafen.android.util.UriChecker;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;

/**
 * The main screen's web page: the Home (or kids home), Search and MyPage tabs. A page's app link
 * (ebsplay://) goes to the main screen, which opens it; Back steps back through the page's history.
 */
public class HomeFragment extends Fragment implements MainActivity.BackHandler {
    private WebView webView;
    private int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        webView = (WebView) view.findViewById(R.id.home_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (UriChecker.isAppLink(uri)) {
                    ((MainActivity) getActivity()).handleDeferredIntent(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                return false;
            }
        });
        ((MainActivity) getActivity()).addBackHandler(this);
        return view;
    }

    private String tabUrl(int tab) {
        switch (tab) {
            case 1:
                return AppConfig.SEARCH_URL;
            case 2:
                return AppConfig.MYPAGE_URL;
            default:
                return AppPreferences.getInstance(getActivity()).isKidsMode() ? AppConfig.HOME_URL + "?mode=kids" : AppConfig.HOME_URL;
        }
    }

    public void changeTab(int tab) {
        currentTab = tab;
        webView.loadUrl(tabUrl(tab));
    }

    /** Whether choosing the tab again leads elsewhere: true on one of its sub pages. */
    public boolean canChangeTab() {
        return !tabUrl(currentTab).equals(webView.getUrl());
    }

    public void refreshCurrentTab() {
        webView.reload();
    }

    public void openLink(String url) {
        webView.loadUrl(url);
    }

    /** The kids home page is told of Back, for its own steps. */
    public void onKidsModeBackPressed() {
        webView.evaluateJavascript("if (window.onAppBackPressed) onAppBackPressed();", null);
    }

    @Override
    public boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
