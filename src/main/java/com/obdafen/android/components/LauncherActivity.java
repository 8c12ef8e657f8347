/*
 * Runs the launch screen. It checks the app version, shows a one-time permission notice and
 * requests runtime permissions, then sends a start-up log. It can also sign the saved user in
 * through a hidden WebView before opening the next screen. Each step starts the next from a
 * callback: the version-check listener calls checkPermissionNotice, which leads to
 * proceedAfterPermissions, then sendUserLog, then pages loaded in the WebView whose bridge
 * callbacks set loginCompleted. Meanwhile a splash frame animation restarts each time it ends
 * until loginCompleted is true; then a ripple and a fade-out lead to navigateToNextScreen.
 */
package com.obdafen.android.components;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdafen.common.AppConfig;
import com.obdafen.util.Logger;
import com.obdafen.common.font.FontManager;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AnimationBinder;
import com.obdafen.common.util.Cipher;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.common.util.Encryptor;
import com.obdafen.android.EBSApplication;
import com.obdafen.android.R;
import com.obdafen.android.web.WebChromeClientImpl;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.android.listener.SplashAnimationListener;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.android.util.AppFileUtils;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.android.util.RootChecker;
import com.obdafen.android.bridge.JsBridge;
import com.obdafen.android.ui.CircleSwipeSplashBackgroundview;
import com.obdafen.android.ui.SplashAnimationCallback;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogInsertDto;
import com.obdafen.mediaplayer.networkmanager.dto.VersionCheckDto;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * Extends BaseActivity, whose cancelExit, requestExit and isTabletScreen are used here; the fields
 * below are shared between the network, bridge, popup and animation callbacks.
 */
public class LauncherActivity extends BaseActivity
{
    /**
     * Requested with request code 0 on API 23 and above; onRequestPermissionsResult finishes the
     * activity if any of these is denied.
     */
    public static final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Read from preferences in proceedAfterPermissions and cleared by loadAutoLoginCredentials. It
     * decides whether navigation goes to MainActivity or WalkthroughActivity and whether the
     * device-info callback starts a login.
     */
    private boolean autoLoginEnabled = false;
    /**
     * Plain-text credentials filled by loadAutoLoginCredentials; they stay empty when auto login
     * is off or decryption throws before assignment.
     */
    private String loginId = "";
    private String loginPassword = "";
    private CircleSwipeSplashBackgroundview splashBackground = null;
    private RelativeLayout circleLayout = null;
    private ImageView playTextView = null;
    private SplashAnimationCallback splashAnimation = null;
    /**
     * Gate for leaving the splash loop: onSplashAnimationFinished restarts the animation until
     * this is true. It is set by a successful login, by the login error popup's confirm button, or
     * when no login is to be attempted.
     */
    private boolean loginCompleted = false;
    private boolean startupDone = false;
    private int retryCount = 0;
    private WebView autoLoginWebView = null;
    private JsBridge jsBridge = null;
    /**
     * Kept in a field so the update popup's confirm button can open it.
     */
    private String updateUrl = null;
    /**
     * When the ripple ends, the play image fades out, and the end of that fade navigates onward.
     */
    private SplashAnimationListener splashListener = new SplashAnimationListener()
    {
        public void onRippleEnd()
        {
            LauncherActivity.this.fadeOutPlayText();
        }

        public void onRippleFilled()
        {
        }
    };
    /**
     * True while a runtime permission request is pending, so the repeat call from
     * onRequestPermissionsResult does not request again.
     */
    private boolean permissionRequested = false;
    /**
     * Receives the delayed message sent by startAutoLogin and loads the auto-login page in the
     * hidden WebView that also hosts the bridge.
     */
    private Handler autoLoginHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][runAutoLogin] start login");

            String url = AppConfig.getAutoLoginUrl();
            LauncherActivity.this.autoLoginWebView.loadUrl(url);
        }
    };

    private Handler userLogHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][mUserLogHandler] start logsend");

            // The URL carries the device key and the log serial number saved by sendUserLog's
            // success callback.
            String url = AppConfig.baseUrl + "tvapp/setDeviceInfo?";
            url = url + "mob_id=" + DeviceInfo.getInstance().getDeviceKey() + "&user_log_sno=" + AppPreferences.getInstance().getUserLogSno();
            // The user id is added only in encrypted form. If encryption throws, id stays null and
            // string concatenation writes the text null into the URL.
            if (!LauncherActivity.this.loginId.equals("")) {
                String id = null;
                try {
                    Encryptor encryptor = new Encryptor();
                    id = encryptor.encrypt(LauncherActivity.this.loginId);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                url = url + "&userId=" + id + "&isSecure=Y";
            }

            LauncherActivity.this.autoLoginWebView.loadUrl(url);
        }
    };

    /**
     * Receives calls from page scripts through the JsBridge object registered in initViews; these
     * three callbacks drive the login part of start-up.
     */
    private JsBridge.JsBridgeListener jsBridgeListener = new JsBridge.JsBridgeListener()
    {
        public void onLoginPageInit()
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][mAutoLoginListener] LoginPageInit");

            // Bridge callbacks may arrive off the UI thread, while WebView methods must run on it,
            // so the script injection is posted with runOnUiThread.
            LauncherActivity.this.runOnUiThread(new Runnable() {
                public void run()
                {
                    // Both values pass through escapeJsString, so a quote or backslash in them
                    // cannot end the JavaScript string literal early.
                    LauncherActivity.this.autoLoginWebView.loadUrl("javascript:setAppLogin('" + escapeJsString(LauncherActivity.this.loginId) + "','" + escapeJsString(LauncherActivity.this.loginPassword) + "')");
                }
            });
        }

        public void onLoginComplete(int result, int errorCode)
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][mAutoLoginListener] LoginComplete");

            // Any result other than 1 counts as failure. The saved auto-login flag and credentials
            // are wiped so the next launch does not retry, and loginCompleted is set later by the
            // error popup's confirm button.
            if (result == 1) {
                LauncherActivity.this.loginCompleted = true;
            } else {
                AppPreferences.getInstance().setAutoLogin(false);
                AppPreferences.getInstance().setLoginId("");
                AppPreferences.getInstance().setLoginPassword("");

                LauncherActivity.this.showLoginErrorPopup(errorCode);
            }

        }

        public void onDeviceInfoComplete()
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][mAutoLoginListener] getDeviceInfo complete");

            // Only consulted when auto login is on: a login is started only if a push token was
            // found at start-up.
            boolean pushRegistered = AppPreferences.getInstance().isPushRegistered();

            if (LauncherActivity.this.autoLoginEnabled) {
                if (pushRegistered)
                    LauncherActivity.this.startAutoLogin();
                else {
                    // Without push registration the login is skipped and the saved credentials are
                    // cleared, but the splash can still finish.
                    LauncherActivity.this.loginCompleted = true;

                    AppPreferences.getInstance().setLoginId("");
                    AppPreferences.getInstance().setLoginPassword("");
                }
            }
            else
                LauncherActivity.this.loginCompleted = true;
        }
    };

    // Escapes a value so it can be placed inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value)
    {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; for example it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cancelExit();
        // Views are set up before the version check because its callbacks stop the splash
        // animation on playTextView.
        initViews();

        // Preferences, device info and the other singletons are initialised before the version
        // check and before the no-argument getInstance calls later in this class.
        initSdkComponents();
        checkAppVersion();

        clearCaptureCache();
        clearSmiCache();
    }

    private void checkAppVersion() {
        Logger.log("MEDIA_APP", "[LauncherActivity][checkAppVer] start");
        // loaderVersionCheck returns whether the request was started; a false return is handled at
        // the end of this method like a failed request.
        boolean started = NetowrkManager.getInstance().loaderVersionCheck(this, new NetowrkManager.DataListener<VersionCheckDto>()
        {
            public void onSuccess(VersionCheckDto dto)
            {
                Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] onSuccess");

                // The activity may already be closing when the response arrives, and then no popup
                // is shown.
                if (LauncherActivity.this.isFinishing()) {
                    return;
                }

                // A response whose status is false is handled like a network error.
                if (dto.getStatus())
                {
                    if (dto.getUpdateAvailable())
                    {
                        AppConfig.setUpdateInfo(true, dto.getLatestVersion());

                        // mustUpdate picks the message and decides the cancel button. Cancel on a
                        // mandatory update closes the activity; on an optional update start-up
                        // continues with the permission notice. Confirm opens the update URL and
                        // finishes in both cases.
                        final boolean mustUpdate = dto.getMustUpdate();
                        LauncherActivity.this.updateUrl = dto.getUpdateUrl();
                        String title;
                        String msg;
                        int popupType;
                        if (mustUpdate) {
                            title = LauncherActivity.this.getString(R.string.app_update_popup_title);
                            msg = LauncherActivity.this.getString(R.string.app_must_update_popup_msg);
                            popupType = 2;
                        } else {
                            title = LauncherActivity.this.getString(R.string.app_update_popup_title);
                            msg = LauncherActivity.this.getString(R.string.app_normal_update_popup_msg);
                            popupType = 3;
                        }

                        AlertPopup popup = new AlertPopup(LauncherActivity.this, title, msg, popupType, new View.OnClickListener() {
                            public void onClick(View v) {
                                if (v.getTag().equals(AlertPopup.CONFIRM)) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LauncherActivity.this.updateUrl));
                                    LauncherActivity.this.startActivity(i);
                                    LauncherActivity.this.finish();
                                } else if (mustUpdate) {
                                    LauncherActivity.this.finish();
                                } else {
                                    LauncherActivity.this.checkPermissionNotice();
                                }
                            }
                        });
                        popup.show();

                        // The splash is stopped while the popup waits, because start-up resumes
                        // only from the popup's buttons.
                        LauncherActivity.this.stopSplashAnimation();
                    }
                    else
                    {
                        AppConfig.setUpdateInfo(false, "");
                        // No update is available, so start-up continues straight to the permission
                        // notice.
                        LauncherActivity.this.checkPermissionNotice();
                    }

                }
                else
                {
                    AppConfig.setUpdateInfo(false, "");
                    LauncherActivity.this.stopSplashAnimation();
                    LauncherActivity.this.showNetworkErrorPopup();
                }
            }

            public void onError(String error)
            {
                Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] onFailed");

                if (LauncherActivity.this.isFinishing()) {
                    return;
                }

                AppConfig.setUpdateInfo(false, "");
                LauncherActivity.this.stopSplashAnimation();
                LauncherActivity.this.showNetworkErrorPopup();
            }
        });
        // Covers a request that was never sent; like the callbacks, it shows nothing once the
        // activity is finishing.
        if ((!started) &&
                (!isFinishing()))
        {
            AppConfig.setUpdateInfo(false, "");
            stopSplashAnimation();
            showNetworkErrorPopup();
        }
    }

    private void initSdkComponents() {
        AppPreferences.getInstance(getApplicationContext());
        FontManager.init(getApplicationContext());
        DeviceInfo.init(getApplicationContext());
        AppModuleInitializer.init(getApplicationContext());
        PlayerConfig.init(getApplicationContext());

        Logger.setEnabled(false);

        // The push-registered flag is only ever set to true here, never cleared.
        if (AppFileUtils.hasPushToken(this)) {
            AppPreferences.getInstance().setPushRegistered(true);
        }

        // Runs once per install: the flag is stored even below API 26, where channels do not
        // exist, so later launches skip this block.
        if (!AppPreferences.getInstance(getApplicationContext()).isNotificationChannelCreated())
        {
            // NotificationChannel exists only from API 26.
            if (Build.VERSION.SDK_INT >= 26)
            {
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(AppConfig.notificationChannelId, AppConfig.notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("MEDIA APP NOTIFICATION");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[] { 100L, 200L, 100L, 200L });
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                nm.createNotificationChannel(notificationChannel);
            }

            AppPreferences.getInstance(getApplicationContext()).setNotificationChannelCreated(true);
        }
    }

    private void showNetworkErrorPopup() {
        if (isFinishing()) {
            return;
        }

        String title = getString(R.string.popup_title_networkerror);
        String msg = getString(R.string.popup_networkerror_msg);
        // A network error ends start-up: confirm finishes the activity.
        AlertPopup popup = new AlertPopup(this, title, msg, 1, new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag().equals(AlertPopup.CONFIRM))
                    LauncherActivity.this.finish();
            }
        });
        popup.show();
    }

    private void showSystemErrorPopup() {
        if (isFinishing()) {
            return;
        }

        String title = getString(R.string.popup_title_systemerror);
        String msg = getString(R.string.popup_systemerror_msg);
        // A system error ends start-up the same way: confirm finishes the activity.
        AlertPopup popup = new AlertPopup(this, title, msg, 1, new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag().equals(AlertPopup.CONFIRM))
                    LauncherActivity.this.finish();
            }
        });
        popup.show();
    }

    private void showLoginErrorPopup(int errorType) {
        if (isFinishing())
        {
            return;
        }

        String title = getString(R.string.popup_login_title);
        // Error codes 1, 2 and 3 each have their own message; any other code, such as 0 or 4, gets
        // the general login-failed message.
        String msg = errorType == 1 ? getString(R.string.popup_login_longtime_unused_msg) : errorType == 2 ? getString(R.string.popup_login_not_sns_msg) : errorType == 3 ? getString(R.string.popup_login_id_pw_failed_msg) : getString(R.string.popup_login_failed_msg);
        // Confirm only marks the login complete. The splash loop then goes on to navigation when
        // its current cycle finishes.
        AlertPopup popup = new AlertPopup(this, title, msg, 1, new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag().equals(AlertPopup.CONFIRM))
                    LauncherActivity.this.loginCompleted = true;
            }
        });
        popup.show();
    }

    public void checkPermissionNotice()
    {
        if (isFinishing()) {
            return;
        }

        // The notice shows until the user confirms it once. Only a click carrying the confirm tag
        // records the flag and continues start-up.
        if (!AppPreferences.getInstance(this).isPermissionNoticeShown()) {
            String title = getString(R.string.popup_title_permissionalert);
            String msg = getString(R.string.popup_msg_permissionalert);
            AlertPopup popup = new AlertPopup(this, title, msg, 1, new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getTag().equals(AlertPopup.CONFIRM)) {
                        AppPreferences.getInstance(LauncherActivity.this).setPermissionNoticeShown(true);
                        LauncherActivity.this.proceedAfterPermissions();
                    }
                }
            });
            popup.show();
        }
        else
            proceedAfterPermissions();
    }

    private void initViews() {
        setContentView(R.layout.activity_launcher);

        splashBackground = ((CircleSwipeSplashBackgroundview)findViewById(R.id.intro_background));
        circleLayout = ((RelativeLayout)findViewById(R.id.intro_circle_layout));
        playTextView = ((ImageView)findViewById(R.id.intro_play_text_view));

        autoLoginWebView = ((WebView)findViewById(R.id.wv_autologin));
        // JavaScript must be on for the page scripts that call the bridge and for the javascript:
        // URL injected in onLoginPageInit.
        autoLoginWebView.getSettings().setJavaScriptEnabled(true);
        autoLoginWebView.setWebViewClient(new LauncherWebViewClient());
        autoLoginWebView.setWebChromeClient(new WebChromeClientImpl(this));

        jsBridge = new JsBridge();
        jsBridge.setListener(jsBridgeListener);
        // Page scripts reach jsBridgeListener through this interface name.
        autoLoginWebView.addJavascriptInterface(jsBridge, "ebsTVApp");

        splashBackground.setImageResource(R.drawable.intro_bg_gradient);
        splashBackground.setUserActionListener(splashListener);

        AnimationDrawable splashDrawable;
        // The getDrawable overload with a theme argument exists from API 21; older versions use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= 21)
            splashDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.intro_splash_animation, null);
        else {
            splashDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.intro_splash_animation);
        }

        // onAnimationFinished is the hook that feeds each finished cycle into
        // onSplashAnimationFinished.
        splashAnimation = new SplashAnimationCallback(splashDrawable)
        {
            protected void onAnimationFinished() {
                LauncherActivity.this.onSplashAnimationFinished();
            }
        };
        AnimationBinder.bindBackground(playTextView, splashAnimation);

        startSplashAnimation();
    }

    private void startSplashAnimation()
    {
        // Posting defers the work until the view's message queue runs. Stop comes before start
        // because AnimationDrawable.start does nothing while the animation is already running.
        playTextView.post(new Runnable()
        {
            public void run() {
                LauncherActivity.this.splashAnimation.stop();
                LauncherActivity.this.splashAnimation.start();
            }
        });
    }

    private void stopSplashAnimation() {
        playTextView.post(new Runnable()
        {
            public void run() {
                LauncherActivity.this.splashAnimation.stop();
            }
        });
        // This runs at once while the stop is still queued, replacing the frame-animation
        // background with a static spinner image.
        playTextView.setBackgroundResource(R.drawable.spinner_100px_normal);
    }

    private void onSplashAnimationFinished()
    {
        if (loginCompleted)
        {
            // While the app is in the background, the ripple and fade-out are skipped and
            // navigation happens at once.
            if (((EBSApplication)getApplication()).getAppState() == EBSApplication.AppState.BACKGROUND) {
                navigateToNextScreen();
            }
            else
            {
                stopSplashAnimation();

                // Centre of the circle layout in its parent's coordinates. width / 2 is integer
                // division: x 100 with width 301 gives 100 + 150 = 250.
                float centerX = circleLayout.getX() + circleLayout.getWidth() / 2;
                float centerY = circleLayout.getY() + circleLayout.getHeight() / 2;
                // The ripple end is reported to splashListener, which continues with
                // fadeOutPlayText.
                splashBackground.startRipple((int)centerX, (int)centerY);
            }
        }
        else
            startSplashAnimation();
    }

    private void fadeOutPlayText()
    {
        // Navigation waits for the fade-out to end; the image is then set to GONE so it does not
        // show again.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout_animation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                playTextView.setVisibility(View.GONE);

                navigateToNextScreen();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        playTextView.startAnimation(fadeOutAnimation);
    }

    private void navigateToNextScreen() {
        // Users with auto login go to MainActivity and others to WalkthroughActivity. Both receive
        // the launch intent's data URI, and this activity finishes.
        if (autoLoginEnabled) {
            // With root checking on, a rooted device stops here: confirm calls requestExit, and
            // the rest of this method does not run.
            if ((AppConfig.rootCheckEnabled) &&
                    (RootChecker.isRooted())) {
                String title = getString(R.string.popup_rooting_detected_title);
                String msg = getString(R.string.popup_rooting_detected_message);
                AlertPopup popup = new AlertPopup(this, title, msg, 15, new View.OnClickListener() {
                    public void onClick(View v) {
                        if (v.getTag().equals(AlertPopup.CONFIRM))
                            LauncherActivity.this.requestExit();
                    }
                });
                popup.show();
                return;
            }

            startActivity(MainActivity.createIntent(this, getIntent().getData()));
            finish();
        }
        else {
            startActivity(WalkthroughActivity.createIntent(this, getIntent().getData()));
            finish();
        }
    }

    private void loadAutoLoginCredentials() {
        String encLoginId = AppPreferences.getInstance().getLoginId();
        String encLoginPassword = AppPreferences.getInstance().getLoginPassword();

        // A missing id or password disables auto login both in preferences and in the field, so
        // navigation later goes to the walkthrough.
        if ((encLoginId.equals("")) || (encLoginPassword.equals("")))
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][runAutoLogin] id or pass empty");

            AppPreferences.getInstance().setAutoLogin(false);
            AppPreferences.getInstance().setLoginId("");
            AppPreferences.getInstance().setLoginPassword("");

            autoLoginEnabled = false;
            return;
        }

        // The device key is the decryption key; a missing key is handled like missing credentials.
        String key = DeviceInfo.getInstance().getDeviceKey();
        if ((key == null) || (key.equals("")))
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][runAutoLogin] readkey fail");

            AppPreferences.getInstance().setAutoLogin(false);
            AppPreferences.getInstance().setLoginId("");
            AppPreferences.getInstance().setLoginPassword("");

            autoLoginEnabled = false;
            return;
        }

        try
        {
            Cipher decryptor = new Cipher(key);

            // The id is decrypted before the password, so if the password fails the id is already
            // set. Any failure shows the system error popup, which finishes the activity on
            // confirm.
            loginId = decryptor.decrypt(encLoginId);
            loginPassword = decryptor.decrypt(encLoginPassword);
        }
        catch (Exception e) {
            e.printStackTrace();
            showSystemErrorPopup();
        }
    }

    private void startAutoLogin() {
        // Either non-empty value is enough to schedule the login; with both empty nothing is
        // scheduled.
        if ((!loginId.equals("")) || (!loginPassword.equals(""))) {
            // The 100 ms delayed message is handled by autoLoginHandler.
            autoLoginHandler.sendEmptyMessageDelayed(0, 100L);
        }
    }

    private void proceedAfterPermissions()
    {
        // On API 23 and above, the first call requests missing permissions and returns. The result
        // callback calls this method again; now permissionRequested is true, so the else branch
        // clears it and start-up goes on. If the request throws, the flag stays false and start-up
        // continues without waiting.
        if (Build.VERSION.SDK_INT >= 23 && !permissionRequested) {
            try {
                permissionRequested = requestMissingPermissions(requiredPermissions, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            permissionRequested = false;
        if (permissionRequested) {
            return;
        }

        // Re-read on each pass, so a value cleared elsewhere in preferences is picked up here.
        autoLoginEnabled = AppPreferences.getInstance().isAutoLogin();

        if (autoLoginEnabled) {
            Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] check autologin");

            // Cookies and cache are cleared before the login page loads, so it starts without
            // earlier session data.
            clearWebViewCache();
            loadAutoLoginCredentials();

            sendUserLog();
        }
        else
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] show workthrough");

            // Without auto login, the device UUID is saved as the device key that sendUserLog and
            // later decryption use. On failure the system error popup is shown, but the log is
            // still sent.
            String uuid = DeviceInfo.getInstance().getDeviceUuid();
            if ((uuid == null) || (uuid.equals(""))) {
                Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] getDeviceUUID fail");

                Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] saveKey fail");

                showSystemErrorPopup();
            }
            else if (!DeviceInfo.getInstance().saveDeviceKey(uuid)) {
                Logger.log("MEDIA_APP", "[LauncherActivity][mSplashHandler] saveKey fail");

                showSystemErrorPopup();
            }

            sendUserLog();
        }
    }

    private void sendUserLog() {
        Map<String, String> data = new HashMap<>();
        Date date = new Date();
        // Local time as 14 digits, year through second, with no separators.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

        data.put("mobId", DeviceInfo.getInstance().getDeviceKey());
        data.put("startDtm", formatter.format(date));
        data.put("appOsVer", Build.VERSION.RELEASE);
        data.put("appOsCd", "Android");
        data.put("appId", "tv");
        // The user id is sent only in encrypted form. If encryption throws, the map holds a null
        // userId while isSecure is still Y.
        if (!loginId.equals("")) {
            String userId = null;
            try {
                Encryptor encryptor = new Encryptor();
                userId = encryptor.encrypt(loginId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            data.put("userId", userId);
            data.put("isSecure", "Y");
        }

        NetowrkManager.getInstance().loaderUserLogInsert(this, data, new NetowrkManager.DataListener<UserLogInsertDto>()
        {
            public void onSuccess(UserLogInsertDto dto) {
                // When a log serial number comes back, it is saved and the device-info page loads
                // next, and the login decision is made in onDeviceInfoComplete. Without one, the
                // same decision is made here, as in onError.
                if ((dto != null) && (dto.getLog() != null)) {
                    AppPreferences.getInstance(LauncherActivity.this.getApplicationContext()).setUserLogSno(dto.getLog());
                    LauncherActivity.this.startUserLogDelayed(dto.getLog());
                } else if (LauncherActivity.this.autoLoginEnabled) {
                    boolean pushRegistered = AppPreferences.getInstance().isPushRegistered();
                    if (pushRegistered)
                        LauncherActivity.this.startAutoLogin();
                    else {
                        LauncherActivity.this.loginCompleted = true;

                        AppPreferences.getInstance().setLoginId("");
                        AppPreferences.getInstance().setLoginPassword("");
                    }
                } else {
                    LauncherActivity.this.loginCompleted = true;
                }
            }

            // A failed log send does not block start-up; it follows the same login decision.
            public void onError(String error)
            {
                if (LauncherActivity.this.autoLoginEnabled) {
                    boolean pushRegistered = AppPreferences.getInstance().isPushRegistered();
                    if (pushRegistered)
                        LauncherActivity.this.startAutoLogin();
                    else {
                        LauncherActivity.this.loginCompleted = true;

                        AppPreferences.getInstance().setLoginId("");
                        AppPreferences.getInstance().setLoginPassword("");
                    }
                } else {
                    LauncherActivity.this.loginCompleted = true;
                }
            }
        });
    }

    /**
     * The serial number reaches the device-info URL through preferences, which userLogHandler
     * reads.
     */
    private void startUserLogDelayed(String userLogSno)
    {
        userLogHandler.sendEmptyMessageDelayed(0, 100L);
    }

    @TargetApi(23)
    protected boolean requestMissingPermissions(String[] permissions, int requestCode) throws Exception {
        int permissionCount = permissions.length;
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        // Shared preferences named Permission remember which permissions were already asked for,
        // across launches.
        PermissionPreferences prefs = new PermissionPreferences(this, "Permission");
        // Cleared when a permission had already been asked for before; reset by each later missing permission.
        boolean askable = true;
        for (int i = 0; i < permissionCount; ++i) {
            // Every permission not yet granted goes into the request, whatever the checks below
            // decide.
            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED)
                continue;
            permissionsNeeded.add(permissions[i]);
            // The platform returns false here both before the first request and after the user
            // chose not to be asked again. A saved flag tells the two apart: if the flag is
            // already present, askable is cleared.
            if (!shouldShowRequestPermissionRationale(permissions[i])) {
                // RECORD_AUDIO is requested but never flagged, and it leaves askable unchanged.
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO))
                    continue;
                if (prefs.isAsked(permissions[i])) {
                    askable = false;
                    continue;
                }
                prefs.putFlag(permissions[i], true);
                prefs.save();
            }
            // Only the last missing permission that reaches this line or the asked check decides
            // askable. For example, WRITE asked before gives false, then READ_PHONE_STATE with a
            // rationale sets it back to true, so no toast is shown. In the reverse order the toast
            // would show.
            askable = true;
        }

        if (!askable) {
            Toast.makeText(this, getString(R.string.permission_request_toast_msg), Toast.LENGTH_SHORT).show();
        }

        // requestPermissions is asynchronous; returning true tells the caller to wait for
        // onRequestPermissionsResult.
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requestCode);
            return true;
        }

        return false;
    }

    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, used by proceedAfterPermissions, is handled.
        if (requestCode != 0)
            return;
        int permissionCount = permissions.length;

        for (int i = 0; i < permissionCount; ++i) {
            // Any denied permission other than RECORD_AUDIO finishes the activity. If all are
            // granted, or the arrays are empty, start-up continues.
            if (!permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                finish();
                return;
            }
        }
        proceedAfterPermissions();
    }

    void clearCaptureCache() {
        // Both cache folders sit under the internal files directory and are cleared on every
        // launch from onCreate.
        String captureDirPath = getFilesDir().toString() + "/capture";
        AppFileUtils.clearDirectory(captureDirPath);
    }

    void clearSmiCache() {
        String smiDirPath = getFilesDir().toString() + "/smi";
        AppFileUtils.clearDirectory(smiDirPath);
    }

    public void clearWebViewCache()
    {
        autoLoginWebView.clearHistory();
        // With true, the WebView's disk cache files are removed as well as the memory cache.
        autoLoginWebView.clearCache(true);

        // From API 22 the asynchronous removeAllCookies, with no result callback, plus flush is
        // used; older versions clear cookies through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 22) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Keeps every navigation of the hidden WebView inside it and turns load failures into the
     * network error popup.
     */
    private class LauncherWebViewClient extends WebViewClient
    {
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            Logger.log("MEDIA_APP", "[LauncherActivity][WebViewClientClass] onPageStarted : " + url);
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {
            return super.shouldOverrideKeyEvent(view, event);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][WebViewClientClass] shouldOverrideUrlLoading : " + url);

            // The URL is loaded in this same WebView, and returning true stops the system from
            // handling it.
            view.loadUrl(url);
            return true;
        }

        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            Logger.log("MEDIA_APP", "[LauncherActivity][WebViewClientClass] shouldOverrideUrlLoading : " + request.getUrl());

            view.loadUrl(String.valueOf(request.getUrl()));
            return true;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Failures whose URL contains any of the four listed fragments are ignored. Any other
            // failure shows the network error popup, which finishes the activity on confirm, and
            // is reported together with the screen type.
            if ((!failingUrl.contains(".woff")) && (!failingUrl.contains("googleapis.com")) && (!failingUrl.contains(".js")) && (!failingUrl.contains("daum.net"))) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                showNetworkErrorPopup();
                ErrorReporter.report(view, isTabletScreen(), failingUrl);
            }
        }

        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // The API 23 overload forwards to the older one, so both kinds of error report share
            // the same URL filter.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @TargetApi(23)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // HTTP error responses go through the same four-fragment filter before the popup is
            // shown and the error reported.
            if ((!request.getUrl().toString().contains(".woff")) && (!request.getUrl().toString().contains("googleapis.com")) && (!request.getUrl().toString().contains(".js")) && (!request.getUrl().toString().contains("daum.net"))) {
                showNetworkErrorPopup();
                ErrorReporter.report(view, isTabletScreen(), request.getUrl().toString());
            }
        }
    }

    /**
     * Records which permissions have been asked for. Only the presence of a key is checked; the
     * stored boolean is never read.
     */
    public class PermissionPreferences
    {
        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;

        public PermissionPreferences(Context c, String name)
        {
            prefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
            // One editor is created and reused, and putFlag changes stay pending until save is
            // called.
            editor = prefs.edit();
        }

        public boolean isAsked(String permission) {
            return prefs.contains(permission);
        }

        public void putFlag(String permission, boolean flag) {
            editor.putBoolean(permission, flag);
        }

        public void save()
        {
            // commit writes synchronously and returns a success flag, which this method discards.
            editor.commit();
        }
    }
}
