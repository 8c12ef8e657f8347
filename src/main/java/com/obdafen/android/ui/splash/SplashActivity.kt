/*
 * Runs the app's launch sequence as a chain where each step calls the next: root detection,
 * storage and notification permission check, push token lookup or fetch, device ID creation,
 * one-time notification channel setup, then a server version check. The version result comes back
 * through the view model's LiveData, observed in setObserver, and leads either to an update dialog
 * or to MainActivity. The permission step stops the chain behind a dialog, and
 * onRequestPermissionsResult re-checks grants before continuing to checkToken. The token fetch is
 * asynchronous and resumes the chain from a companion callback. Shared preferences keep the token,
 * device ID and channel flag between launches, so later launches skip steps that are already done.
 */
package com.obdafen.android.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.obdafen.android.data.model.VersionCheckModel
import com.obdafen.android.ui.main.MainActivity
import common.ActivityUtils
import common.NotificationChannels
import compat.PermissionCompat
import databinding.ActivitySplashBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import service.ServiceFactory
import app.splash.SplashBackCallback
import app.splash.SplashTask
import app.mobile.UpdateState
import util.getDialogController
import util.getNetworkManager
import util.getSharedUtils
import util.magiskPaths
import util.suBinaryPaths
import util.suPaths
import java.io.DataOutputStream
import java.io.File
import java.nio.charset.Charset
import java.util.UUID
import java.util.regex.Pattern

@SuppressLint("CustomSplashScreen")
class SplashActivity : Hilt_SplashActivity() {
    /**
     * Set in onCreate once the layout is inflated, and null before that.
     */
    private var binding: ActivitySplashBinding? = null

    private val viewModel: SplashViewModel by viewModels()

    /**
     * Permission set chosen once by API level: 33 and up use the granular media permissions plus
     * notifications, older versions use external storage read and write; READ_PHONE_STATE appears
     * in both.
     */
    val requirePermissionList: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE,
            )
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
            )
        }

    val permissionRequestCode = 100
    /**
     * Registered with the back-press dispatcher in onCreate.
     */
    private val callBack = SplashBackCallback(this)

    /**
     * 스플래쉬 화면 종료
     */
    override fun onFinished() {
        finish()
    }

    /**
     * 파일 읽기, 쓰기, 푸시 권한 체크
     */
    private fun checkPermission() {
        // Keys are only labels; only the permission values are checked, and the set differs by API
        // level the same way as requirePermissionList.
        val permissions: MutableMap<String, String> = mutableMapOf()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // SDK_INT 33 이상
            permissions["storageReadVod"] = Manifest.permission.READ_MEDIA_VIDEO
            permissions["storageReadAudio"] = Manifest.permission.READ_MEDIA_AUDIO
            permissions["storageReadImage"] = Manifest.permission.READ_MEDIA_IMAGES
            permissions["notification"] = Manifest.permission.POST_NOTIFICATIONS
        } else { // SDK_INT 33 미만
            permissions["storageRead"] = Manifest.permission.READ_EXTERNAL_STORAGE
            permissions["storageWrite"] = Manifest.permission.WRITE_EXTERNAL_STORAGE
        }

        var deniedCount = 0

        if (permissions.isNotEmpty()) {
            for (p in permissions) {
                if (PackageManager.PERMISSION_DENIED == PermissionCompat.checkPermission(
                        this,
                        p.value
                    )
                ) {
                    deniedCount++
                }
            }
        }

        // A single denied permission is enough to stop the chain here, and checkToken is not
        // reached until the dialog flow leads on.
        if (deniedCount > 0) {
            val m = getDialogController(this)
            m.permissionListener = SplashTask(this, 0)
            m.showPermissionDialog()
            return
        }

        checkToken()
    }

    /**
     * FCM 토큰 체크
     */
    private fun checkToken() {
        // Both branches end in checkUuid; a null or empty stored token triggers an asynchronous
        // fetch whose callback stores it and then continues.
        val pushToken = getSharedUtils(this).prefs.getString("fcmPushToken", "")
        if (pushToken.isNullOrEmpty()) {
            getNetworkManager(this).fetchFcmToken { token -> onFcmTokenReceived(this, token) }
        } else {
            checkUuid()
        }
    }

    /**
     * DeviceID 체크
     */
    private fun checkUuid() {
        // A device ID is generated only when none is stored, but settingPushChannel is called
        // either way.
        val deviceId = getSharedUtils(this).prefs.getString("deviceId", "")
        if (deviceId.isNullOrEmpty()) {
            val n = getNetworkManager(this)
            val uuid = UUID.randomUUID().toString()
            Logger.tag("DeviceId")
            Logger.debug(uuid)
            if (uuid.isNotEmpty()) {
                // If the network manager has no context, no ID is saved and the flow still
                // continues.
                val context = n.context
                if (context != null) {
                    val sharedUtils = getSharedUtils(context)
                    // UUID without hyphens, stored Base64 encoded
                    val plainId = Pattern.compile("-").matcher(uuid).replaceAll("")
                    // Example: a 36-character UUID loses its 4 hyphens, leaving 32 ASCII bytes,
                    // which NO_WRAP Base64 turns into a 44-character string with no line break.
                    val bytes = plainId.toByteArray(Charset.forName("UTF-8"))
                    Logger.tag("DeviceId")
                    Logger.debug(Base64.encodeToString(bytes, Base64.NO_WRAP))
                    sharedUtils.putString("deviceId", Base64.encodeToString(bytes, Base64.NO_WRAP))
                }
            }
        }
        settingPushChannel()
    }

    /**
     * 버전체크
     */
    fun checkVersion() {
        val networkType: Int = getNetworkManager(this).getNetworkType()
        // A zero network type stops the flow with a one-button message dialog instead of calling
        // the server.
        if (networkType != 0) {
            viewModel.checkVersion(this)
        } else {
            getDialogController(this).showMessageDialog(
                false,
                null as String?,
                this.getString(+2131820782),
                null as String?,
                this.getString(+2131820630),
                SplashTask(this, 1),
            )
        }
    }

    /**
     * 메인화면으로 이동
     */
    fun goMainPage() {
        val intent: Intent = MainActivity.createIntent(this)
        val intent1: Intent? = getIntent()
        // Carries any data URI from the launching intent over to MainActivity so it receives the
        // same link.
        if (intent1?.data != null) {
            intent.data = getIntent().data
        }
        startActivity(intent)
        // Finishing the splash keeps it out of the back stack.
        onFinished()
    }

    /**
     * 최초 실행 체크
     */
    private fun init() {
        // A rooted device gets only the rooting dialog; observers are not set and no other step
        // runs.
        if (checkRooting()) {
            showRootingDialog()
            return
        }
        // Observers must be attached before checkPermission, because the chain can reach
        // viewModel.checkVersion synchronously.
        setObserver()
        checkPermission()
    }

    /**
     * ViewModel 옵저버 설정
     */
    private fun setObserver() {
        viewModel.versionCheckResult.observe(this) { model -> onVersionCheckResult(this, model) }
        viewModel.finishEvent.observe(this) { finish -> onFinishAffinityRequested(this, finish) }
    }

    /**
     * 푸시 채널 생성
     */
    private fun settingPushChannel() {
        // The flag is saved even below API 26, where no channel is created, so this check runs
        // only on the first launch.
        val isCreateNotificationChannel = getSharedUtils(this).prefs.getBoolean("isCreateNotificationChannel", false)
        if (!isCreateNotificationChannel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.prepare()
                val channel: NotificationChannel = NotificationChannels.create()
                (this.getSystemService("notification") as NotificationManager).createNotificationChannel(channel)
            }
            getSharedUtils(this).putBoolean("isCreateNotificationChannel", true)
        }

        // Runs checkVersion on the main thread through a coroutine rather than calling it
        // directly.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                checkVersion()
            }
        }
    }

    /**
     * 루팅 기기 체크
     */
    private fun checkRooting(): Boolean {
        // A path in this list counts only if it exists and is a regular file.
        for (s: String in suPaths) {
            val f = File(s)
            if (f.exists() && f.isFile) {
                Logger.debug(s)
                return true
            }
        }

        // For these paths, existing is not enough: the file is executed, sent "exit", and only a
        // zero exit code counts as rooted.
        for (s: String in suBinaryPaths) {
            val f = File(s)
            if (f.exists()) {
                var process: Process? = null
                val isRooted = try {
                    process = Runtime.getRuntime().exec(s)
                    DataOutputStream(process.outputStream).use { outs ->
                        outs.writeBytes("exit\n")
                        outs.flush()
                    }

                    val returnVal: Int = process.waitFor()
                    Logger.debug(returnVal)
                    returnVal == 0
                } catch (e: Exception) {
                    Logger.error(s)
                    false
                } finally {
                    // The process is destroyed whatever the outcome, so no child process is left
                    // running.
                    process?.destroy()
                }
                if (isRooted) {
                    return true
                }
            }
        }

        for (s: String in magiskPaths) {
            val f = File(s)
            if (f.exists()) {
                Logger.debug(s)
                return true
            }
        }

        try {
            // getPackageInfo throws when the named package is not installed, so reaching the
            // return means it is present.
            packageManager.getPackageInfo("com.topjohnwu.magisk", 0)
            return true
        } catch (e: Exception) {
            Logger.error()
        }
        return false
    }

    /**
     * 루팅 기기 알림
     */
    private fun showRootingDialog() {
        getDialogController(this).showMessageDialog(
            false,
            this.getString(+2131820815),
            this.getString(+2131820814),
            null as String?,
            this.getString(+2131820630),
            SplashTask(this, 2),
        )
    }

    /**
     * 업데이트 다이얼로그
     */
    private fun showUpdateDialog(isForceUpdate: Boolean, downloadUrl: String?) {
        // A forced update passes null for the second button, leaving a single button whose action
        // ends in finish.
        getDialogController(this).showMessageDialog(
            false,
            this.getString(+2131820578),
            if (isForceUpdate) this.getString(+2131820575) else this.getString(+2131820577),
            if (isForceUpdate) null as String? else this.getString(+2131820629),
            this.getString(+2131820632),
            {
                // Example: a non-forced update with an empty URL skips the browser and goes
                // straight to goMainPage.
                if (!downloadUrl.isNullOrEmpty()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                }
                if (isForceUpdate) finish() else goMainPage()
            },
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Phones are locked to orientation value 1, which is portrait; tablets keep the default.
        if (!getNetworkManager(this).isTablet()) {
            setRequestedOrientation(1)
        }

        val splashBinding = ActivitySplashBinding.inflate(LayoutInflater.from(this))
        binding = splashBinding
        setContentView(splashBinding.root)

        getOnBackPressedDispatcher().addCallback(this, this.callBack)
        setStatusBar()
        // Creates the shared ServiceFactory on first launch and reuses it after that.
        if (ServiceFactory.instance == null) {
            ServiceFactory.instance = ServiceFactory()
        }
        ServiceFactory.instance!!

        val updateState = UpdateState(this)
        // Runs only when UpdateState reports pending stored data: a stored version below 96 (for
        // example 95) resets the saved search key list, while 96 or higher keeps it.
        if (updateState.lazyStore) {
            val sVersion: Int = updateState.storedVersion
            val pref = updateState.preferences
            if (sVersion < 96) {
                pref.putString("searchKeyList", "")
            }
            // Saves the minimum version as the update start point in the same shared preferences.
            pref.prefs.edit().putInt("updateStartVersion", updateState.minimumVersion).apply()
        }

        init()
    }

    override fun onBackEvent() {
        // no explicit back handling
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is worked out by re-querying the current grants rather than from grantResults
        // or requestCode, and every permission in the API-level set must be granted.
        var isGranted = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isGranted = (
                PackageManager.PERMISSION_GRANTED == PermissionCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") &&
                PackageManager.PERMISSION_GRANTED == PermissionCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") &&
                PackageManager.PERMISSION_GRANTED == PermissionCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") &&
                PackageManager.PERMISSION_GRANTED == PermissionCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
            )
        } else {
            isGranted = (
                PackageManager.PERMISSION_GRANTED == PermissionCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                PackageManager.PERMISSION_GRANTED == PermissionCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGranted) {
                checkToken()
            } else {
                if (!ActivityUtils.isNoticeShown(this)) {
                    // Duration 0 is Toast.LENGTH_SHORT; the toast is skipped when ActivityUtils
                    // says its notice was already shown, but the activity finishes either way.
                    Toast.makeText(this, this.getString(+2131820802), 0).show()
                }
                finish()
            }
        } else {
            if (!isGranted) {
                finish()
            } else {
                checkToken()
            }
        }
    }

    override fun onRemoveFragment(fragment: Fragment) {
    }

    /**
     * Callback targets take the activity as a parameter, so the lambdas in checkToken and
     * setObserver can forward to them.
     */
    companion object {
        /**
         * FCM 토큰 수신
         */
        private fun onFcmTokenReceived(activity: SplashActivity, token: String?) {
            // A null token is not stored, and the chain still moves on to checkUuid.
            if (token != null) {
                getSharedUtils(activity).putString("fcmPushToken", token)
            }
            activity.checkUuid()
        }

        /**
         * 버전체크 결과 처리
         */
        private fun onVersionCheckResult(activity: SplashActivity, model: VersionCheckModel?) {
            // Only an explicit true starts an update; a null model or a null or false flag goes
            // straight to the main page.
            if (model?.chkUpdate == true) {
                // A missing result set or flag is treated as an optional update.
                val mustUpdate = model.resultSet?.mustUpdate ?: false
                activity.showUpdateDialog(mustUpdate, model.resultSet?.downloadURL)
            } else {
                activity.goMainPage()
            }
        }

        /**
         * finishAffinity 처리
         */
        private fun onFinishAffinityRequested(activity: SplashActivity, finish: Boolean?) {
            // Closes every activity in this task, whatever value the event carries.
            activity.finishAffinity()
        }
    }
}
