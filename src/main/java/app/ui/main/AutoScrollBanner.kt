package app.ui.main

import com.obdafen.android.ui.main.MainActivity
import kotlinx.coroutines.delay

/**
 * Scrolls the image banner automatically once a minute,
 * wrapping back to the first page after the last one.
 **/
internal suspend fun autoScrollBanner(activity: MainActivity) {
  while (true) {

    // Suspends without blocking, so cancelling the calling scope ends the loop.
    delay(60000)

    var nextScroll = activity.viewPager.currentItem + 1
    val bannerAdapterSize = activity.bannerViewAdapter.items.size
    // An empty banner has no page to move to, so it waits for the next minute.
    if (bannerAdapterSize == 0) continue
    // With 5 items, page 4 gives 5 % 5 = 0, wrapping to the first page.
    nextScroll %= bannerAdapterSize
    activity.viewPager.setCurrentItem(nextScroll, false)
  }
}
