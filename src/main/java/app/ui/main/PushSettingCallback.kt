/*
 * Forwards three Boolean flags to one of three push-setting targets chosen by kind, casting target
 * to MainScreenState for kinds 0 and 1 and to SettingActivity otherwise.
 */
package app.ui.main

import app.mobile.WebViewHelper
import com.obdafen.android.ui.settings.SettingActivity

class PushSettingCallback(private val kind: Int, private val target: Any) : Function3<Boolean, Boolean, Boolean, Unit> {
    override fun invoke(first: Boolean, second: Boolean, third: Boolean) {
        when (kind) {
            0 -> {
                // Kind 0 ignores first and acts only when second is true, reading the stored
                // settingReceiveServiceAlarm preference, default false, in its place.
                if (second) {
                    val activity = (target as MainScreenState).activity
                    val prefs = WebViewHelper.getSharedUtils(activity).preferences
                    activity.setPushInfo(prefs.getBoolean("settingReceiveServiceAlarm", false), true, third, true)
                }
            }
            1 -> {
                val owner = target as MainScreenState
                // Kind 1 passes the owner's busy state and a lambda that shows the notice dialog.
                owner.activity.setPushInfo(first, second, third, owner.isBusy,
                    { owner.showNoticeDialog(null, false) })
            }
            else -> (target as SettingActivity).onPushAgreeResult(first, second, third)
        }
    }
}
