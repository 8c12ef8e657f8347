/*
 * Waits 500 ms, finishes the activity, then starts the app's launch activity in a fresh task and
 * exits the process.
 */
package app.ui.main

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.mobile.WebViewHelper
import kotlinx.coroutines.delay

final class RestartAppTask(private val owner: MainScreenState) {

    suspend operator fun invoke() {
        delay(500)
        owner.activity.doFinished()
        val context: Context? = WebViewHelper.getNetworkManager(owner.activity).getContext()
        // With no context nothing is relaunched and the process keeps running, though doFinished
        // has already run.
        if (context != null) {
            val packageManager: PackageManager = context.getPackageManager()
            val launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName())
            val restartIntent = Intent.makeRestartActivityTask(launchIntent?.getComponent())
            context.startActivity(restartIntent)
            Runtime.getRuntime().exit(0)
        }
    }
}
