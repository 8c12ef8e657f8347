package app.splash

import com.obdafen.android.ui.splash.SplashActivity
import kotlinx.coroutines.delay

/**
 * Waits one second, then lets the splash activity check the app version.
 * **/
internal suspend fun splashVersionCheck(activity: SplashActivity) {

  // Suspends without blocking; cancelling the scope during the wait skips checkVersion.
  delay(1000)

  activity.checkVersion()
}
