/*
 * Runs one delayed step against the shared VodWebViewManager, chosen by kind: 0 calls update after
 * 100 ms, and any other kind may call page script after 300 ms.
 */
package app.ui.main

import android.webkit.WebView
import app.mobile.VodWebViewManager
import app.mobile.WebViewHelper
import kotlinx.coroutines.delay

final class MiniModeTask(private val kind: Int) {

    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                delay(100)
                val controller: VodWebViewManager = WebViewHelper.getVodWebViewManager()
                controller.update()
            }
            else -> {
                delay(300)
                val controller: VodWebViewManager = WebViewHelper.getVodWebViewManager()
                val viewsHolder = controller.views
                // Nothing happens when the manager holds no views or mini mode is off; the held
                // view is cast to WebView.
                if (viewsHolder != null) {
                    val webView = viewsHolder.view as WebView
                    if (controller.miniMode) {
                        webView.loadUrl("javascript:playAppMiniModeComplete()")
                    }
                }
            }
        }
    }
}
