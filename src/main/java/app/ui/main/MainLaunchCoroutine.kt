package app.ui.main

import com.obdafen.android.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to the main dispatcher and starts the banner collection
 * for the given activity.
 **/
internal suspend fun mainLaunchCoroutine(activity: MainActivity) {
  withContext(Dispatchers.Main) {
    // The collector is created on the IO dispatcher, not on Main.
    withContext(Dispatchers.IO) {
      BannerViewModelCollector(activity)
    }
  }
}
