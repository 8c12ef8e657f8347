/*
 * Central factory for the app's shared helpers. Most getters first make sure a ServiceFactory or
 * SingletonHolder slot exists. The PreferenceStore and the MiniModeController are cached and
 * returned again on later calls. The AppEnvironment, DialogController, FileChooserController and
 * ErrorRetryListener getters build a new object on every call.
 */
package app.mobile

import android.content.Context
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.common.SingletonHolder
import app.prefs.PreferenceStore
import app.service.ServiceFactory

object WebViewHelper {
    /**
     * Used as a prefix for relative page paths, e.g. with "playApp/main" appended, so it must end
     * in a slash.
     */
    var baseUrl: String = "https://m.example/"

    val suPaths = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk", "/system/app/SuperUser.apk",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
        "/data/data/com.noshufou.android.su", "/data/data/eu.chainfire.supersu",
        "/data/data/com.koushikdutta.superuser", "/data/data/com.zachspong.temprootremovejb",
        "/data/data/com.ramdroid.appquarantine"
    )

    val magiskPaths = arrayOf(
        "/sbin/.magisk", "/sbin/.core/mirror", "/sbin/.core/img", "/sbin/.core/db-0/magisk.db",
        "/data/adb/magisk.db", "/data/adb/magisk", "/data/adb/magisk.img",
        "/cache/magisk.log", "/data/magisk.log"
    )

    val suBinaryPaths = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/vendor/bin/su", "/su/bin/su"
    )

    /**
     * The first call creates the store on the SharedPreferences named after the package, in
     * private mode, and caches it; later calls return that store and ignore their context.
     */
    fun getSharedUtils(context: Context): PreferenceStore {
        return SingletonHolder.sharedUtils ?: run {
            if (SingletonHolder.sharedUtilsHolder == null) SingletonHolder.sharedUtilsHolder = SingletonHolder(4)
            val utils = PreferenceStore()
            utils.preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            SingletonHolder.sharedUtils = utils
            utils
        }
    }

    /**
     * A new AppEnvironment is returned each time with no context set; the factory created here is
     * not passed to it.
     */
    fun getDefaultNetworkManager(): AppEnvironment {
        if (ServiceFactory.networkFactory == null) ServiceFactory.networkFactory = ServiceFactory()
        return AppEnvironment(0)
    }

    fun getNetworkManager(context: Context): AppEnvironment {
        if (ServiceFactory.networkFactory == null) ServiceFactory.networkFactory = ServiceFactory()
        val environment = AppEnvironment(0)
        environment.context = context
        return environment
    }

    /**
     * Each call builds a new controller, so pending fields are not shared between calls, while
     * every controller shares the one dialogHolder state.
     */
    fun getDialogController(context: Context): DialogController {
        if (SingletonHolder.dialogHolder == null) SingletonHolder.dialogHolder = SingletonHolder(3)
        return DialogController(SingletonHolder.dialogHolder!!, context)
    }

    /**
     * Returns the same MiniModeController on every call after the first.
     */
    fun getVodWebViewManager(): MiniModeController {
        if (ServiceFactory.vodFactory == null) ServiceFactory.vodFactory = ServiceFactory()
        if (ServiceFactory.vodWebViewManager == null) ServiceFactory.vodWebViewManager = MiniModeController()
        return ServiceFactory.vodWebViewManager as MiniModeController
    }

    fun getFileChooserController(activity: FragmentActivity): FileChooserController {
        if (ServiceFactory.webViewFactory == null) ServiceFactory.webViewFactory = ServiceFactory()
        return FileChooserController(activity, 0)
    }

    fun getWebViewController(wv: WebView): ErrorRetryListener {
        if (ServiceFactory.webViewFactory == null) ServiceFactory.webViewFactory = ServiceFactory()
        return ErrorRetryListener(wv, 0)
    }
}
