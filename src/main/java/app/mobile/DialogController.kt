/*
 * Shows app dialogs for one Activity context. Each entry point first records what the dialog needs
 * (message, button listener or settings callback) on this instance. It then launches, on the main
 * dispatcher, a call to DialogIcon.provideDetails or CustomNotificationBuilder.show that is handed
 * this controller, so those fields must be set before the launch. A dialog already showing in
 * SingletonHolder.activeDialog blocks any new one.
 */
package app.mobile

import android.app.Activity
import android.content.Context
import android.text.style.ForegroundColorSpan
import app.common.SingletonHolder
import app.dialog.DialogButtonListener
import app.model.DeepLinkData
import app.model.DialogButton
import app.ui.main.MenuCallbacks
import app.ui.main.SettingsCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogController(sharedState: SingletonHolder, val context: Context) {

    val confirmHandler = WebViewCallback(this, sharedState)
    val messageHandler = DialogCancelHandler(this, sharedState)
    val loadingHandler = DialogDismissHandler(this, sharedState)
    val cancelHandler = WebViewCallback(this, sharedState)

    var pendingMessage: DeepLinkData? = null
    var pendingListener: DialogButtonListener? = null
    var menuCallbacks: MenuCallbacks? = null
    var pendingCallback: SettingsCallback? = null

    /**
     * The pending fields are written before the finishing and active-dialog checks, so they change
     * even when no dialog appears. The context must be an Activity or the cast throws.
     */
    fun showDialog(showIcon: Boolean, titleText: String?, span: ForegroundColorSpan?, message: DeepLinkData?, action: DialogButtonListener?) {
        this.pendingMessage = message
        this.pendingListener = action
        val activity = context as Activity
        if (activity.isFinishing) return
        if (SingletonHolder.activeDialog?.isShowing == true) return
        CoroutineScope(Dispatchers.Main).launch {
            DialogIcon.provideDetails(this@DialogController, showIcon, titleText, span)
        }
    }

    /**
     * A null or empty label gives no button; e.g. primaryLabel "OK" and secondaryLabel "" yield
     * one primary button and a null secondary.
     */
    fun showMessageDialog(showIcon: Boolean, bodyText: String?, emphasisText: String?, primaryLabel: String?, secondaryLabel: String?, action: DialogButtonListener?) {
        var primary: DialogButton? = null
        if (!primaryLabel.isNullOrEmpty()) primary = DialogButton(primaryLabel)
        var secondary: DialogButton? = null
        if (!secondaryLabel.isNullOrEmpty()) secondary = DialogButton(secondaryLabel)
        val dialogInfo = DeepLinkData(bodyText, emphasisText, primary, secondary)
        pendingMessage = dialogInfo
        showDialog(showIcon, null, null, dialogInfo, action)
    }

    /**
     * Unlike showDialog, the callback is stored only after the active-dialog check passes.
     */
    fun showConfirmDialog(message: String?, title: String?, callback: SettingsCallback?) {
        if (SingletonHolder.activeDialog?.isShowing == true) return
        this.pendingCallback = callback
        CoroutineScope(Dispatchers.Main).launch {
            CustomNotificationBuilder.show(this@DialogController, message, title)
        }
    }
}
