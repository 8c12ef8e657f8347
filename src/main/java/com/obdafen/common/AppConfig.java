package com.obdafen.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's server settings. Every API address is built on baseUrl, which is a setting: the
 * system property obdafen.server, else the local server.
 */
public class AppConfig {
    public static String baseUrl = System.getProperty("obdafen.server", "http://localhost:8080/");

    public static String getVersionCheckUrl(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return baseUrl + "tvapp/versionCheck?appOsDs=android&appVer=" + version;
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
