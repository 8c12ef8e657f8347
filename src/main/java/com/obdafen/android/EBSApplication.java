/*
 * Tracks whether the app's UI is in the foreground by counting activity lifecycle callbacks, and
 * forwards in-process watch commands to a handler set from outside. ActivityTracker keeps two
 * counts, both skipping EBSStarterActivity: activityCount for created but not destroyed
 * activities, read by getActivityCount, and startedCount for started but not stopped ones, which
 * drives appState. Going from zero to one started activity tells AppModuleInitializer the app is
 * foreground when logged in, and dropping back to zero tells it the app is background. The watch
 * receiver is registered only when SsdkVendorCheck.isSamsungDevice() is true, and it acts only
 * while appState is not BACKGROUND, the user is logged in and setWatchHandler has supplied a
 * handler.
 */
package com.obdafen.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.android.components.BaseActivity;
import com.obdafen.android.components.EBSStarterActivity;
import com.samsung.android.sdk.SsdkVendorCheck;

public class EBSApplication extends Application {
    /**
     * BACKGROUND means no tracked activity is started, RETURNED_TO_FOREGROUND means exactly one
     * is, and FOREGROUND means more than one.
     */
    public enum AppState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }

    private AppState appState = AppState.BACKGROUND;
    /**
     * Created minus destroyed activities, excluding EBSStarterActivity; EBSStarterActivity reads
     * it to decide whether the app is already running.
     */
    private int activityCount = 0;
    public final String watchAction = "com.obdafen.android.broadcastreceiver.WATCH";
    private String pendingChannel = null;

    /**
     * Static, so a second registerWatchReceiver call finds the existing receiver and returns;
     * unregisterWatchReceiver resets it to null so registration can happen again.
     */
    private static BroadcastReceiver watchReceiver;
    /**
     * Receives the messages built from watch commands; while it is null, every watch broadcast is
     * dropped.
     */
    private static Handler  watchHandler;
    public static void setWatchHandler(Handler handler) {
        watchHandler = handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());

        if ( SsdkVendorCheck.isSamsungDevice() ) {
            registerWatchReceiver();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if ( SsdkVendorCheck.isSamsungDevice() ) {
            unregisterWatchReceiver();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public class ActivityTracker implements ActivityLifecycleCallbacks {
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // UI를 가지고 있지 않은 EBSStarterActivity를 예외 처리함.
            if( activity instanceof EBSStarterActivity) {
                return;
            }
            activityCount++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // UI를 가지고 있지 않은 EBSStarterActivity를 예외 처리함.
            if( activity instanceof EBSStarterActivity) {
                return;
            }
            activityCount--;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Stopped to Started 인 경우
            // UI를 가지고 있지 않은 EBSStarterActivity를 예외 처리함.
            if( activity instanceof EBSStarterActivity) {
                return;
            }

            // The state is captured before the count changes, so the foreground notice fires only
            // on the move out of BACKGROUND; starting a second activity while already foreground
            // does not repeat it.
            AppState prevState = appState;
            startedCount++;
            if(startedCount == 1) {
                appState = AppState.RETURNED_TO_FOREGROUND;
            }
            else if(startedCount > 1) {
                appState = AppState.FOREGROUND;
            }

            if(prevState == AppState.BACKGROUND && appState != prevState) {
                if(AppPreferences.getInstance(getApplicationContext()).isLoggedIn())
                    AppModuleInitializer.getInstance(getApplicationContext()).setForeground(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Started to Stopped 인 경우
            // UI를 가지고 있지 않은 EBSStarterActivity를 예외 처리함.
            if( activity instanceof EBSStarterActivity) {
                return;
            }
            startedCount--;
            // When one activity opens another, the new one starts before the old one stops, so the
            // count goes 1, 2, 1 and never reaches zero. Unlike the start path, the background
            // notice is sent whether or not the user is logged in.
            if (startedCount == 0) {
                appState = AppState.BACKGROUND;
                AppModuleInitializer.getInstance(getApplicationContext()).setForeground(false);
            }
        }
    }

    public int getActivityCount() {
        return activityCount;
    }

    public AppState getAppState() {
        return appState;
    }

    protected void registerWatchReceiver() {
        if ( watchReceiver != null )
            return;

        IntentFilter filterWatch = new IntentFilter();
        filterWatch.addAction(watchAction);

        watchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ( intent.getAction().equals(watchAction) &&
                     getAppState() != AppState.BACKGROUND &&
                     AppPreferences.getInstance(getApplicationContext()).isLoggedIn() &&
                     watchHandler != null) {

                    String intentAction = intent.getStringExtra("cmd");
                    if ( intentAction == null || intentAction.equals("") ) {
                        return;
                    }

                    // OnAirSelect unwinds the activity stack to its root and posts a message with
                    // what 1 and the ch_code channel, delayed 200 ms; the channel is also kept in
                    // pendingChannel.
                    if ( intentAction.equals("OnAirSelect") ) {
                        BaseActivity.clearStackKeepTop();
                        pendingChannel = intent.getStringExtra("ch_code");

                        Message msg = watchHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = pendingChannel;
                        watchHandler.sendMessageDelayed(msg, 200);
                        Logger.log("EBS_TV", "[EBSApplication] deliver to change onair channel cmd from Watch");
                    }
                    else if ( intentAction.equals("KidsResult") ) {
                        // KidsResult posts a message with what 2 only when some tracked activity
                        // exists. With an empty stack it instead switches kids mode on in
                        // preferences and zeroes its two timeouts and count, leaving them
                        // untouched if kids mode was already on.
                        if (BaseActivity.getActivityStack().size() > 0) {
                            BaseActivity.clearStackKeepTop();

                            Message msg = watchHandler.obtainMessage();
                            msg.what = 2;
                            watchHandler.sendMessageDelayed(msg, 200);
                            Logger.log("EBS_TV", "[EBSApplication] deliver to change onair channel cmd from Watch");
                        } else {
                            if(AppPreferences.getInstance(getApplicationContext()).isKidsMode() == false) {
                                // 키즈모드 시작
                                AppPreferences.getInstance(getApplicationContext()).setKidsMode(true);
                                AppPreferences.getInstance(getApplicationContext()).setKidsModeTimeOutStart(0);
                                AppPreferences.getInstance(getApplicationContext()).setKidsModeTimeOutEnd(0);
                                AppPreferences.getInstance(getApplicationContext()).setTimeOutCount(0);
                            }
                        }
                    }
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent through
        // LocalBroadcastManager inside this process reach it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(watchReceiver, filterWatch);
    }

    protected void unregisterWatchReceiver() {
        if ( watchReceiver != null ) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(watchReceiver);
            watchReceiver = null;
        }
    }
}
