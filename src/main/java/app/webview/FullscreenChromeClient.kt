/*
 * Adapts the WebView's chrome events for the activity. Fullscreen video arrives through
 * onShowCustomView, which puts the view in a black container over the decor view, hides the system
 * bars and turns to sensor landscape; onHideCustomView undoes this. A non-null customView marks
 * fullscreen as active. Load progress becomes show or hide messages posted to a DialogHandler that
 * owns progressDialog. JavaScript alerts and confirms open a DialogController message dialog, and
 * file picking goes through a FileChooserState kept in SingletonHolder.
 */
package app.webview

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.chooser.FileChooserState
import app.common.SingletonHolder
import app.dialog.ProgressDialog
import app.mobile.WebViewHelper
import app.ui.main.ScrollResetTask
import app.util.PrefsStore
import com.obdafen.android.R
import com.obdafen.android.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FullscreenChromeClient(val activity: FragmentActivity) : WebChromeClient() {

    var customViewContainer: FullscreenContainer? = null
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    /**
     * Message codes that DialogHandler reads back to decide whether to show or hide
     * progressDialog.
     */
    val showProgressWhat = 1000
    val hideProgressWhat = 1001
    val sourceMessageHandler = DialogHandler(this)
    var progressDialog: ProgressDialog? = null
    /**
     * -1 is MATCH_PARENT, so both the video view and its container fill their parents.
     */
    val customLayoutParams = FrameLayout.LayoutParams(-1, -1)
    val fullscreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    val defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    val portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    /**
     * Sets or clears FLAG_FULLSCREEN, then hides or shows the bars: on Android 11 and later
     * through the window's insets controller, and earlier through customView's system UI flags, so
     * customView must be set when this runs.
     */
    fun setFullscreen(enabled: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (enabled) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = win.insetsController
            if (enabled) {
                PrefsStore.setDecorFitsSystemWindows(win, false)
                controller?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                controller?.let { SystemBarsHelper.configure(it) }
            } else {
                PrefsStore.setDecorFitsSystemWindows(win, true)
                controller?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            }
        } else if (enabled) {
            customView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            customView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        // Writing the attributes back is what applies the changed flags to the window.
        win.attributes = winParams
    }

    override fun onHideCustomView() {
        if (customView == null) return
        // Runs before customView is cleared so the older-API path can still reset the view's
        // flags.
        setFullscreen(false)
        val decor = activity.window.decorView as FrameLayout
        decor.removeView(customViewContainer)
        customViewContainer = null
        customView = null
        customViewCallback!!.onCustomViewHidden()
        // Phones return to portrait; tablets get no fixed orientation.
        if (!WebViewHelper.getNetworkManager(activity).isTablet()) {
            activity.requestedOrientation = portraitOrientation
        } else {
            activity.requestedOrientation = defaultOrientation
        }
        CoroutineScope(Dispatchers.Main).launch {
            ScrollResetTask()
        }
        super.onHideCustomView()
    }

    override fun onJsAlert(webView: WebView?, url: String?, message: String?, jsResult: JsResult?): Boolean {
        val ctx = activity
        // The title text goes in as the body and the page message as the emphasis; cancel is the
        // primary label and OK the secondary.
        WebViewHelper.getDialogController(ctx).showMessageDialog(
            true,
            ctx.getString(R.string.dialog_title_info),
            message,
            ctx.getString(R.string.dialog_btn_cancel),
            ctx.getString(R.string.dialog_btn_ok),
            JsDialogResultListener(jsResult, 0)
        )
        // Returning true tells the WebView the app handles the dialog, so the page waits until
        // JsDialogResultListener settles the JsResult.
        return true
    }

    override fun onJsConfirm(webView: WebView?, url: String?, message: String?, jsResult: JsResult?): Boolean {
        val ctx = activity
        // Same dialog as onJsAlert; only the mode passed to JsDialogResultListener differs (1
        // instead of 0).
        WebViewHelper.getDialogController(ctx).showMessageDialog(
            true,
            ctx.getString(R.string.dialog_title_info),
            message,
            ctx.getString(R.string.dialog_btn_cancel),
            ctx.getString(R.string.dialog_btn_ok),
            JsDialogResultListener(jsResult, 1)
        )
        return true
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        super.onProgressChanged(view, progress)
        // Progress runs from 0 to 100: e.g. 30 sends the show code and 80 the hide code, and
        // DialogHandler ignores repeats.
        if (progress <= 50) {
            sourceMessageHandler.sendEmptyMessage(showProgressWhat)
        } else {
            sourceMessageHandler.sendEmptyMessage(hideProgressWhat)
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // Only one custom view is allowed at a time: a second request is told at once that its
        // view is hidden.
        if (customView != null) {
            callback!!.onCustomViewHidden()
            return
        }
        val decor = activity.window.decorView as FrameLayout
        customViewContainer = FullscreenContainer(activity)
        customViewContainer!!.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black))
        customViewContainer!!.addView(view, customLayoutParams)
        decor.addView(customViewContainer, customLayoutParams)
        // Assigned before setFullscreen so the older-API path can set flags on this view.
        customView = view
        setFullscreen(true)
        customViewCallback = callback
        activity.requestedOrientation = fullscreenOrientation
        super.onShowCustomView(view, callback)
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        val ctx = activity
        // Other activities get no chooser, and false is returned.
        if (ctx is MainActivity) {
            if (SingletonHolder.fileChooserHolder == null) SingletonHolder.fileChooserHolder = SingletonHolder(5)
            // The chooser state is created once, with the activity of that moment; later calls
            // reuse it without updating the activity.
            if (SingletonHolder.fileChooser == null) {
                val chooser = FileChooserState(3, false)
                chooser.activity = ctx
                SingletonHolder.fileChooser = chooser
            }
            SingletonHolder.fileChooser!!.callback = filePathCallback
            val intent = fileChooserParams?.createIntent()
            if (intent == null) {
                SingletonHolder.fileChooser!!.activity = null
                SingletonHolder.fileChooser!!.callback = null
                SingletonHolder.fileChooserHolder = null
                SingletonHolder.fileChooser = null
                return false
            }
            // With a launcher the result arrives later, hence true; without one the callback is
            // answered with null at once.
            val result = (SingletonHolder.fileChooser!!.activity as MainActivity?)?.webviewFileChooserResult
            if (result != null) {
                result.launch(intent)
                return true
            }
            filePathCallback?.onReceiveValue(null)
        }
        return false
    }
}
