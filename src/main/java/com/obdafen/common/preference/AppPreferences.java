package com.obdafen.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and state, in one SharedPreferences file: login state and the
 * auto-login credentials (encrypted with the device key), the push token and consent, the big
 * banner state, kids mode with its time limit, the one-time start-up flags and the user log serial.
 */
public class AppPreferences {
    private static final String NAME = "app_preferences";
    /** Kids time per day, in minutes, unless another value is stored. */
    private static final int DEFAULT_TIME_OUT_MINUTES = 30;

    private static AppPreferences instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private AppPreferences(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    /** The instance made by getInstance(Context), which the app calls first at start-up. */
    public static AppPreferences getInstance() {
        return instance;
    }

    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    // Login

    public boolean isLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("loggedIn", loggedIn);
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("autoLogin", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        put("autoLogin", autoLogin);
    }

    /** The login id, encrypted with the device key (Cipher); "" when none. */
    public String getLoginId() {
        return getString("loginId");
    }

    public void setLoginId(String encryptedId) {
        put("loginId", encryptedId);
    }

    /** The login password, encrypted with the device key (Cipher); "" when none. */
    public String getLoginPassword() {
        return getString("loginPassword");
    }

    public void setLoginPassword(String encryptedPassword) {
        put("loginPassword", encryptedPassword);
    }

    // Push

    public String getToken() {
        return getString("token");
    }

    public void saveToken(String token) {
        put("token", token);
    }

    public boolean isPushRegistered() {
        return prefs.getBoolean("pushRegistered", false);
    }

    public void setPushRegistered(boolean registered) {
        put("pushRegistered", registered);
    }

    /** Notices are shown when the user agreed to receive them. */
    public boolean isPushEnabled() {
        return "Y".equals(getString("rcvAgree"));
    }

    public void setRcvAgree(String agree) {
        put("rcvAgree", agree);
    }

    public void setNightRcvAgree(String agree) {
        put("nightRcvAgree", agree);
    }

    public void setPushInfoSaved(boolean saved) {
        put("pushInfoSaved", saved);
    }

    public boolean isNotificationChannelCreated() {
        return prefs.getBoolean("notificationChannelCreated", false);
    }

    public void setNotificationChannelCreated(boolean created) {
        put("notificationChannelCreated", created);
    }

    // Big banner

    public String getLastBannerId() {
        return getString("lastBannerId");
    }

    public void setLastBannerId(String bannerId) {
        put("lastBannerId", bannerId);
    }

    /** The day (yyyyMMdd) the banner was hidden for, or "". */
    public String getBannerHideDate() {
        return getString("bannerHideDate");
    }

    public void setBannerHideDate(String date) {
        put("bannerHideDate", date);
    }

    // Kids mode and its time limit

    public boolean isKidsMode() {
        return prefs.getBoolean("kidsMode", false);
    }

    public void setKidsMode(boolean kidsMode) {
        put("kidsMode", kidsMode);
    }

    /** The last kids watching time, which the players keep as lastWatchTime. */
    public void setKidsModeTimeOutStart(long time) {
        setLastWatchTime(time);
    }

    /** The kids time left, which the players keep as remainingWatchTime. */
    public void setKidsModeTimeOutEnd(long time) {
        setRemainingWatchTime(time);
    }

    /** The kids time-outs counted; a count of 0 starts the kids time afresh, with the whole daily limit. */
    public void setTimeOutCount(int count) {
        prefs.edit().putInt("timeOutCount", count).apply();
        if (count == 0) {
            setKidsModeTimeOutStart(0L);
            setKidsModeTimeOutEnd(0L);
        }
    }

    public int getTimeOutMinutes() {
        return prefs.getInt("timeOutMinutes", DEFAULT_TIME_OUT_MINUTES);
    }

    /** Kids watching time per day, in milliseconds. */
    public long getWatchLimit() {
        return getTimeOutMinutes() * 60L * 1000L;
    }

    public long getLastWatchTime() {
        return prefs.getLong("lastWatchTime", 0L);
    }

    public void setLastWatchTime(long time) {
        put("lastWatchTime", time);
    }

    public long getRemainingWatchTime() {
        return prefs.getLong("remainingWatchTime", 0L);
    }

    public void setRemainingWatchTime(long time) {
        put("remainingWatchTime", time);
    }

    // Start-up

    public boolean isPermissionNoticeShown() {
        return prefs.getBoolean("permissionNoticeShown", false);
    }

    public void setPermissionNoticeShown(boolean shown) {
        put("permissionNoticeShown", shown);
    }

    public void setWalkthroughCompleted(boolean completed) {
        put("walkthroughCompleted", completed);
    }

    public String getUserLogSno() {
        return getString("userLogSno");
    }

    public void setUserLogSno(String logSno) {
        put("userLogSno", logSno);
    }
}
