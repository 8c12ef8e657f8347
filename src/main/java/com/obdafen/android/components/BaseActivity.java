/*
 * Base for the app's activities: it keeps a static stack of live instances, applies shared window
 * setup, exits the app on request or after a root warning, and runs the push-consent and banner
 * popup sequence. Each instance except EBSStarterActivity is added in onCreate and removed in
 * onDestroy, and the static helpers finish or inspect that stack. loadPushInfo queues a pending
 * action and asks the server about this device's push settings. That leads either to consent
 * popups and savePushInfo or straight to showBigBannerPopup. savePushInfo also ends in
 * showBigBannerPopup, which runs the queued actions once the banner step completes or is skipped.
 */
package com.obdafen.android.components;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.obdafen.common.AppConfig;
import com.obdafen.util.Logger;
import com.obdafen.common.util.AppVersion;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.common.util.Encryptor;
import com.obdafen.android.R;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.android.components.popup.BigBannerPopup;
import com.obdafen.android.util.AppFileUtils;
import com.obdafen.android.util.RootChecker;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.BigBannerDto;
import com.obdafen.mediaplayer.networkmanager.dto.GetPushInfoDto;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obdafen.common.preference.AppPreferences;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class BaseActivity extends FragmentActivity {

    /**
     * Ordered by creation: index 0 is the oldest live activity, which getRootActivity,
     * getMainActivity and clearStackKeepTop treat as the root.
     */
    private static ArrayList<BaseActivity> activityStack = new ArrayList<BaseActivity>();
    /**
     * Static, so once it is set every BaseActivity that resumes finishes itself, unwinding the
     * whole back stack until cancelExit clears it.
     */
    protected static boolean exitRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from super.onCreate is swallowed so the window setup and stack
        // registration below still run.
        try {
            super.onCreate(savedInstanceState);
        }
        catch(Exception e) {
            // do nothing
        }

        // On API 19 and above the layout extends under the system bars, and SystemBarTintManager
        // is given tint color 0.
        if(Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(0);
        }

        if(isTabletScreen()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // UI를 가지고 있지 않은 EBSStarterActivity를 예외 처리함.
        if( this instanceof EBSStarterActivity) {
            return;
        }
        activityStack.add(this);

    }

    @Override
    protected final void onResume() {
        super.onResume();

        if(exitRequested == true) {
            finish();
            return;
        }

        // Runs only when AppConfig.rootCheckEnabled is set; the popup's confirm button calls
        // requestExit, and other buttons leave the activity running.
        if(AppConfig.rootCheckEnabled && RootChecker.isRooted()) {
            String title = getString(R.string.popup_rooting_detected_title);
            String msg   = getString(R.string.popup_rooting_detected_message);
            AlertPopup popup = new AlertPopup(this, title, msg,
                                              15,
                                              new View.OnClickListener(){
                                                  @Override
                                                  public void onClick(View view) {
                                                      if(view.getTag().equals(AlertPopup.CONFIRM)) {
                                                          requestExit();
                                                      }
                                                  }
                                              });
            popup.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // UI를 가지고 있지 않은 EBSStarterActivity를 예외 처리함.
        if( this instanceof EBSStarterActivity) {
            return;
        }

        activityStack.remove(this);
    }

    /**
     * Finishes this activity; the others finish in turn as each one resumes and sees
     * exitRequested.
     */
    public final void requestExit() {
        exitRequested = true;
        finish();
    }

    public final void cancelExit() {
        exitRequested = false;
    }

    protected boolean isTranslucentStatusSupported() {
        return AppFileUtils.isTranslucentStatusSupported();
    }

    /**
     * Driven by the screen_type string resource, which can differ per resource qualifier; only the
     * exact value tablet counts.
     */
    public boolean isTabletScreen() {
        if(getString(R.string.screen_type).equals("tablet")) {
            return true;
        }
        return false;
    }

    /**
     * True for exactly two stack shapes: LauncherActivity then MainActivity, or MainActivity
     * alone.
     */
    public static boolean isMainOnlyStack() {
        if(activityStack.size() == 2) {
            BaseActivity activity0 = activityStack.get(0);
            BaseActivity activity1 = activityStack.get(1);
            if((activity0 instanceof LauncherActivity) && (activity1 instanceof MainActivity) ) {
                return true;
            }
        }
        else if(activityStack.size() == 1) {
            BaseActivity activity0 = activityStack.get(0);
            if((activity0 instanceof MainActivity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the root only when it is a MainActivity; a MainActivity further up the stack is not
     * found.
     */
    public static Activity getMainActivity() {
        if(activityStack.size() > 0) {
            BaseActivity root = activityStack.get(0);
            if(root instanceof MainActivity)
                return root;
        }
        return null;
    }

    /**
     * Finishes every activity except the root at index 0 and leaves the stack holding only the
     * root. The finished ones later reach onDestroy, where remove finds nothing left to remove.
     */
    public static void clearStackKeepTop() {
        BaseActivity root = getRootActivity();
        Iterator<BaseActivity> iter = activityStack.iterator();
        while(iter.hasNext()) {
            BaseActivity activity = iter.next();
            if(root != activity) {
                activity.finish();
            }
        }
        activityStack.clear();
        activityStack.add(root);
    }

    /**
     * Finishes everything, including the root, and empties the stack at once rather than waiting
     * for each onDestroy.
     */
    public static void finishAll() {
        Iterator<BaseActivity> iter = activityStack.iterator();
        while(iter.hasNext()) {
            BaseActivity activity = iter.next();
            activity.finish();
        }
        activityStack.clear();
    }

    public static BaseActivity getRootActivity() {
        if(activityStack.size() == 0)
            return null;
        return activityStack.get(0);
    }

    public static int indexInStack(BaseActivity activity) {
        return activityStack.indexOf(activity);
    }

    /**
     * Returns the live list itself, so callers see later changes and any change they make affects
     * the shared stack.
     */
    public static ArrayList<BaseActivity> getActivityStack() {
        return activityStack;
    }

    public interface PendingAction {
        void run();
    }

    /**
     * Queued callbacks that runPendingActions runs and clears at the end of the banner step;
     * several loadPushInfo calls made before then accumulate here.
     */
    private ArrayList<PendingAction> pendingActions = new ArrayList<>();

    private void addPendingAction(PendingAction pendingAction) {
        if(pendingAction == null)
            return;

        if(pendingActions == null)
            pendingActions = new ArrayList<>();

        pendingActions.add(pendingAction);
    }

    /**
     * Set by each loadPushInfo call; false makes showBigBannerPopup skip the banner request and
     * just run the queued actions.
     */
    private boolean bannerCheckEnabled = true;

    public void loadPushInfo(boolean checkBannerPopup, PendingAction pendingAction) {
        addPendingAction(pendingAction);

        bannerCheckEnabled = checkBannerPopup;

        Map<String, String> params = new HashMap<String, String>();

        // When logged out, the server request is skipped and control goes straight to the banner
        // step.
        if(AppPreferences.getInstance().isLoggedIn()) {

            String userId = null;

            try {
                Encryptor encryptor = new Encryptor();
                // The user id is sent encrypted; if encryption throws, userId stays null and the
                // request still goes out with it.
                userId = encryptor.encrypt(AppVersion.getUserId());

            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (NoSuchPaddingException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            params.put("userId", userId);
            params.put("isSecure", "Y");
            params.put("token", AppPreferences.getInstance().getToken());
            params.put("appOsDs", "android");
            params.put("mobId", DeviceInfo.getInstance(this).getDeviceKey());
        }
        else {
            showBigBannerPopup();
            return;
        }

        NetowrkManager.getInstance().loaderGetDevicePushInfo(this, params, new NetowrkManager.DataListener<GetPushInfoDto>() {
            @Override
            public void onSuccess(GetPushInfoDto result) {
                // If the activity is finishing, the result is dropped before the banner step, so
                // this call does not run the queued actions.
                if(isFinishing())
                    return;

                if(result.getStatus()) {
                    Logger.log("EBS_TV", "[MainActivity][getPushInfo] get push info I/F success");
                    // A different mobile id with stored data re-saves the server's consent for
                    // this device and shows the login warning; anything but Y is normalized to N.
                    // Without stored data the user is asked for consent. The same mobile id, a
                    // false status or an error goes to the banner step.
                    if(!result.getSameMobileId()) {
                        if(result.getDataExists()) {
                            AppPreferences.getInstance().setRcvAgree(result.getRcvAgree());
                            AppPreferences.getInstance().setNightRcvAgree(result.getNightRcvAgree());
                            showWarnLoginPopup();
                            savePushInfo("Y".equals(result.getRcvAgree()) ? "Y" : "N", "Y".equals(result.getNightRcvAgree()) ? "Y" : "N");
                        }
                        else {
                            showNotiSetPopup();
                        }
                    }
                    else {
                        showBigBannerPopup();
                    }
                }
                else {
                    showBigBannerPopup();
                }
            }

            @Override
            public void onError(String errorReason) {
                Logger.log("EBS_TV", "[MainActivity][getPushInfo] get push info I/F fail");
                showBigBannerPopup();
            }
        });
    }

    /**
     * Skipped once the activity is finishing; the button handler does nothing, so closing the
     * popup triggers no further step.
     */
    protected void showWarnLoginPopup() {
        if(this.isFinishing())
            return;

        String title = getString(R.string.popup_title_warnlogin);
        String msg   = getString(R.string.popup_warnlogin_msg);
        AlertPopup popup = new AlertPopup(this, title, msg,
                                          1,
                                          new View.OnClickListener(){
                                              @Override
                                              public void onClick(View view) {
                                                  // The saved consent's answer shows the banner, once.
                                              }
                                          });
        popup.show();
    }

    /**
     * Runs queued actions in insertion order, then clears the list so each runs once.
     */
    private void runPendingActions() {
        if(pendingActions == null)
            return;

        Iterator<PendingAction> actionIterator = pendingActions.iterator();
        while(actionIterator.hasNext()) {
            PendingAction action = actionIterator.next();
            action.run();
        }
        pendingActions.clear();
    }

    /**
     * The banner is shown when the server has one, its id differs from the stored last banner id,
     * and there is either no hide date or one at least a day old, in which case the hide date is
     * cleared. Queued actions run right after the popup opens, or on any failure, without waiting
     * for the popup to close.
     */
    protected void showBigBannerPopup() {
        if(!bannerCheckEnabled) {
            runPendingActions();
            return;
        }

        NetowrkManager.getInstance().loaderGetBigBannerInfo(BaseActivity.this, null, new NetowrkManager.DataListener<BigBannerDto>() {

            @Override
            public void onSuccess(BigBannerDto result) {
                if(result.getStatus()) {
                    if(result.getDataExists()) {
                        String lastBannerId = AppPreferences.getInstance().getLastBannerId();
                        boolean bShowBigBanner = true;
                        String hideDate = AppPreferences.getInstance().getBannerHideDate();
                        if(hideDate.length() > 0) {
                            // An unparseable hide date makes daysSince return -1, which also keeps
                            // the banner hidden.
                            if(daysSince(hideDate) >= 1) {
                                AppPreferences.getInstance().setBannerHideDate("");
                            }
                            else {
                                bShowBigBanner = false;
                            }
                        }

                        if(!lastBannerId.equals(result.getBannerId()) && bShowBigBanner) {
                            if(!isFinishing()) {
                                BigBannerPopup popup = new BigBannerPopup(BaseActivity.this, result);
                                popup.show();
                            }
                        }
                    }
                }
                runPendingActions();
            }

            @Override
            public void onError(String errorReason) {
                runPendingActions();
            }
        });
    }

    /**
     * Counts whole days from the given yyyyMMdd date to today's midnight. Today is formatted and
     * reparsed to drop the time of day, then the millisecond gap is divided by 86,400,000. A date
     * one day back gives 1, today gives 0, a future date gives a negative number, and an
     * unparseable string gives -1.
     */
    protected int daysSince(String dateStr) {
        int betweenDays = -1;

        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            Calendar today = Calendar.getInstance();
            String todayStr = dateFormat.format(today.getTime());
            Date todayDate = dateFormat.parse(todayStr);
            today.setTime(todayDate);

            Date checkDate = dateFormat.parse(dateStr);
            Calendar afterCal = Calendar.getInstance();
            afterCal.setTime(checkDate);

            long diff = today.getTimeInMillis() - afterCal.getTimeInMillis();
            long daySinceTime = 1000 * 60 * 60 * 24;
            betweenDays = (int)(diff / daySinceTime);

        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return betweenDays;
    }

    /**
     * First of the two consent popups: confirm moves on to the night popup, and any other button
     * saves N for both consents.
     */
    public void showNotiSetPopup() {
        AlertPopup popup = new AlertPopup(this, getString(R.string.noti_set_popup_title),
                getString(R.string.noti_set_popup_msg), 9,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals(AlertPopup.CONFIRM)) {
                            showNightNotiSetPopup();
                        } else {
                            savePushInfo("N", "N");
                        }
                    }
                });
        popup.show();
    }

    /**
     * Called from the first popup's confirm, so both outcomes keep general consent Y and only the
     * night consent follows the button.
     */
    public void showNightNotiSetPopup() {
        AlertPopup popup = new AlertPopup(this, getString(R.string.night_noti_set_popup_title),
                getString(R.string.night_noti_set_popup_msg), 8,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals(AlertPopup.CONFIRM)) {
                            savePushInfo("Y", "Y");
                        } else {
                            savePushInfo("Y", "N");
                        }
                    }
                });
        popup.show();
    }

    /**
     * Sends the consent pair with the token, app version, OS tag and device key; userId and
     * isSecure are added only when logged in. On success the pair is stored locally with the saved
     * flag set, and a toast confirms Y/Y or Y/N, while an N consent gets no toast. Either result
     * then continues to the banner step.
     */
    protected void savePushInfo(final String rcvAgree, final String nightRcvAgree) {
        Map<String, String> params = new HashMap<String, String>();

        if(AppPreferences.getInstance().isLoggedIn()) {

            String userId = null;

            try {
                Encryptor encryptor = new Encryptor();
                userId = encryptor.encrypt(AppVersion.getUserId());

            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (NoSuchPaddingException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            params.put("userId", userId);
            params.put("isSecure", "Y");
        }

        params.put("token", AppPreferences.getInstance().getToken());
        params.put("appVer", AppVersion.getVersionName(this));
        params.put("appOsDs", "android");
        params.put("mobId", DeviceInfo.getInstance().getDeviceKey());
        params.put("rcvAgree", rcvAgree);
        params.put("nightRcvAgree", nightRcvAgree);

        NetowrkManager.getInstance().loaderSaveDevicePushInfo(this, params, new NetowrkManager.DataListener<StandardResultDto>() {
            @Override
            public void onSuccess(StandardResultDto result) {
                if(result.getSuccess()) {
                    Logger.log("EBS_TV", "[MainActivity][setPushInfo] save push info I/F success");
                    AppPreferences.getInstance().setRcvAgree(rcvAgree);
                    AppPreferences.getInstance().setNightRcvAgree(nightRcvAgree);
                    AppPreferences.getInstance().setPushInfoSaved(true);
                    if(rcvAgree.equals("Y")){
                        if(nightRcvAgree.equals("Y"))
                            showToast(getString(R.string.all_alarm_agree_toast_msg));
                        else
                            showToast(getString(R.string.alarm_agree_toast_msg));
                    }
                }
                showBigBannerPopup();
            }

            @Override
            public void onError(String errorReason) {
                Logger.log("EBS_TV", "[MainActivity][setPushInfo] save push info I/F fail");
                showBigBannerPopup();
            }
        });
    }

    /**
     * The message resource is used as a format string with today's date as yyyy/MM/dd for its
     * argument, so a %s in the text becomes the date; text without a specifier shows unchanged.
     */
    protected void showToast(String text) {
        final long todayMillis = System.currentTimeMillis();

        final Date today = new Date(todayMillis);
        final SimpleDateFormat badgeDateFormatter = new SimpleDateFormat("yyyy/MM/dd");

        String todayString = String.format(text, badgeDateFormatter.format(today));
        Toast.makeText(BaseActivity.this, todayString, Toast.LENGTH_SHORT).show();
    }
}
