/*
 * Handler with two behaviours chosen by constructor. Built with a FullscreenChromeClient, it runs
 * on the main looper and shows or hides that client's loading dialog for the client's show and
 * hide message codes. Built with no arguments, it uses the calling thread's looper and forwards
 * dialog button messages to their listeners.
 */
package app.webview

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.dialog.ProgressDialog
import app.log.Logger
import com.obdafen.android.ui.main.MainActivity
import java.lang.ref.WeakReference

class DialogHandler : Handler {

    // 0: shows and hides the page loading dialog, 1: forwards dialog button messages
    val mode: Int
    /**
     * In mode 0 this is the owning FullscreenChromeClient. In mode 1 it must be set to a
     * WeakReference to the DialogInterface before a button message arrives, or the cast throws.
     */
    var target: Any? = null

    constructor() : super() {
        mode = 1
    }

    constructor(owner: FullscreenChromeClient) : super(Looper.getMainLooper()) {
        mode = 0
        this.target = owner
    }

    override fun handleMessage(msg: Message) {
        when (mode) {
            0 -> {
                val what = msg.what
                val owner = target as FullscreenChromeClient
                val showWhat = owner.showProgressWhat
                val activity = owner.activity
                when (what) {
                    showWhat -> {
                        Logger.info()
                        if (!activity.isFinishing) {
                            // A new dialog is made only when none exists, so repeated show
                            // messages from each progress step do nothing while one is up.
                            if (owner.progressDialog?.isShowing == true) {
                                Logger.info()
                            } else if (owner.progressDialog == null) {
                                Logger.info()
                                owner.progressDialog = ProgressDialog(activity)
                                owner.progressDialog?.show()
                            }
                        }
                    }
                    owner.hideProgressWhat -> {
                        if (!activity.isFinishing && owner.progressDialog?.isShowing == true) {
                            Logger.info()
                            owner.progressDialog?.dismiss()
                            // Clearing the field lets the next show message create a fresh dialog.
                            owner.progressDialog = null
                            if (!MainActivity.isMainStarted) {
                                MainActivity.isMainStarted = true
                            }
                        }
                    }
                }
            }
            else -> {
                val what = msg.what
                when (what) {
                    // Android's button constants are negative (-1, -2, -3), so they never collide
                    // with what 1, which dismisses the dialog passed in obj.
                    DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE -> {
                        val listener = msg.obj as DialogInterface.OnClickListener
                        listener.onClick(((target as WeakReference<*>).get() as DialogInterface), msg.what)
                    }
                    1 -> {
                        (msg.obj as DialogInterface).dismiss()
                    }
                }
            }
        }
    }
}
