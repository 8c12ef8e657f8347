/*
 * Hands WebView download requests to the system DownloadManager. A request is acted on only when
 * both url and mimeType are non-empty and i4.f_2.P accepts the mime type with an entry of
 * downloadExtensions. The queued request carries the WebView's cookies for the url and the user
 * agent, and is saved under the public Downloads directory with a completion notification. A toast
 * then reports the start.
 */
package app.mobile

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.log.Logger
import com.obdafen.android.R
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class FileDownloadListener(val activity: FragmentActivity) : DownloadListener {

    val downloadExtensions = arrayOf("pdf")

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        Logger.debug(if (TextUtils.isEmpty(url)) "null" else url)
        Logger.debug(if (!TextUtils.isEmpty(mimeType)) mimeType else "null")
        if (url.isNullOrEmpty() || mimeType.isNullOrEmpty()) return
        for (ext in downloadExtensions) {
            if (i4.f_2.P(mimeType, ext)) {
                val ua = userAgent.orEmpty()
                val cd = contentDisposition.orEmpty()
                val request = DownloadManager.Request(Uri.parse(url))
                var filename: String? = null
                try {
                    // The decoded Content-Disposition is only a filename hint; if decoding throws,
                    // filename stays null and the name is guessed from the url and mime type
                    // alone.
                    filename = URLDecoder.decode(cd, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    Logger.error()
                } catch (e: IllegalArgumentException) {
                    Logger.error()
                }
                // When no "filename=" appears its index is -1, so any semicolon triggers trimming,
                // e.g. "attachment;" becomes "attachment".
                if (!filename.isNullOrEmpty() && filename.lastIndexOf(";") > filename.lastIndexOf("filename=", ignoreCase = true)) {
                    // Keeps the text before the last semicolon when it follows the filename, e.g.
                    // "attachment; filename=a.pdf;x" becomes "attachment; filename=a.pdf".
                    filename = filename.substring(0, filename.lastIndexOf(";"))
                }
                request.setMimeType(mimeType)
                val cookies = CookieManager.getInstance().getCookie(url)
                request.addRequestHeader("cookie", cookies)
                request.addRequestHeader("User-Agent", ua)
                request.setDescription("Downloading file...")
                // The same guessed name is used for the notification title and the saved file.
                request.setTitle(URLUtil.guessFileName(url, filename, mimeType))
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, filename, mimeType))
                val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
                Toast.makeText(activity, activity.getString(R.string.download_start), Toast.LENGTH_SHORT).show()
                // Stops after the first accepted extension, so at most one download is queued per
                // call.
                break
            }
        }
    }
}
