package app.mobile

import com.obdafen.android.data.dto.UserDataDto
import kotlinx.coroutines.delay

object AutoLoginRedirect {
    // Waits before checking for a stored login and, if one exists, opens the main page.
    suspend fun restoreSession(host: ErrorRetryListener) {
        delay(3000)
        val wv = host.webView
        val store = WebViewHelper.getSharedUtils(com.bumptech.glide.d_2.w(wv.context).o)
        val userData = store.getObject(UserDataDto::class.java, "userData") as UserDataDto?
        val userNm = userData?.userNm
        // Only a stored user with a non-empty userNm leads to the redirect; a missing userData or
        // a blank name leaves the current page as it is.
        if (!userNm.isNullOrEmpty()) {
            val ctx = wv.context
            com.bumptech.glide.d_2.w(ctx).t()
            val base = WebViewHelper.baseUrl
            wv.loadUrl("${base}playApp/main")
        }
    }
}
