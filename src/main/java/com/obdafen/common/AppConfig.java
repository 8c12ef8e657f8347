package com.obdafen.common;

import android.content.Context;

import com.obdafen.common.util.AppVersion;

/**
 * The app's server settings. Every address, of the API and of the web pages, is built on baseUrl,
 * which is a setting: the system property obdafen.server, else the local server.
 */
public class AppConfig {
    public static final int SERVER_PRODUCTION = 0;
    public static final int SERVER_STAGING = 1;
    public static int serverType = SERVER_PRODUCTION;

    /** The root check at start and on every screen. */
    public static boolean rootCheckEnabled = true;

    public static final String notificationChannelId = "notice";
    public static final String notificationChannelName = "Notices";

    public static String baseUrl;
    public static String linkBaseUrl;
    public static String LOGIN_URL;
    public static String LOGIN_URL_ALTERNATE;
    public static String HOME_URL;
    public static String SEARCH_URL;
    public static String MYPAGE_URL;

    private static boolean updateAvailable = false;
    private static String latestVersion = "";

    static {
        setBaseUrl(System.getProperty("obdafen.server", "http://localhost:8080/"));
    }

    /** Points the app at a server: url is its root, ending in a slash. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        linkBaseUrl = url + "link";
        LOGIN_URL = url + "login/main";
        LOGIN_URL_ALTERNATE = url + "login/main?server=staging";
        HOME_URL = url + "main";
        SEARCH_URL = url + "search/main";
        MYPAGE_URL = url + "mypage/main";
    }

    public static String getAutoLoginUrl() {
        return baseUrl + "login/autoLogin";
    }

    /** What the version check found: whether a newer version is out, and which. */
    public static void setUpdateInfo(boolean hasUpdate, String version) {
        updateAvailable = hasUpdate;
        latestVersion = version;
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static String getVersionCheckUrl(Context context) {
        return baseUrl + "tvapp/versionCheck?appOsDs=android&appVer=" + AppVersion.getVersionName(context);
    }

    public static String getBookmarkListUrl() {
        return baseUrl + "tvapp/bookmark/list";
    }

    public static String getSaveBookmarkUrl() {
        return baseUrl + "tvapp/bookmark/save";
    }

    public static String getRemoveBookmarkUrl() {
        return baseUrl + "tvapp/bookmark/remove";
    }

    public static String getCategoryListUrl() {
        return baseUrl + "tvapp/category/list";
    }

    /** userParam is the encrypted user id, followed by the caller's own query parameters. */
    public static String getPersonalCategoryListUrl(String userParam) {
        return baseUrl + "tvapp/category/personal?userId=" + userParam;
    }

    public static String getSaveCategoryListUrl() {
        return baseUrl + "tvapp/category/save";
    }

    public static String getShortCodeInfoUrl(String code) {
        return baseUrl + "tvapp/shortCode/info?code=" + code;
    }

    public static String getMainSetLogUrl() {
        return baseUrl + "tvapp/main/setLog";
    }

    public static String getChannelListUrl() {
        return baseUrl + "tvapp/channel/list";
    }

    public static String getDevicePushInfoUrl() {
        return baseUrl + "tvapp/push/deviceInfo";
    }

    public static String getNotiPushInfoUrl() {
        return baseUrl + "tvapp/push/notiInfo";
    }

    public static String getSaveDevicePushInfoUrl() {
        return baseUrl + "tvapp/push/saveDeviceInfo";
    }

    public static String getBigBannerInfoUrl() {
        return baseUrl + "tvapp/banner";
    }

    public static String getShortCodeShowUrl() {
        return baseUrl + "tvapp/shortCode/showYn";
    }

    public static String getUserLogInsertUrl() {
        return baseUrl + "tvapp/userLog/insert";
    }

    public static String getUserLogUpdateUrl() {
        return baseUrl + "tvapp/userLog/update";
    }

    public static String getVodHitLogUrl() {
        return baseUrl + "tvapp/vod/hitLog";
    }

    public static String getVodWatchLogUrl() {
        return baseUrl + "tvapp/vod/watchLog";
    }
}
