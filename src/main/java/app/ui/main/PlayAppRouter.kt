/*
 * Routes drawer menu actions and deep link URIs for a MainActivity to the play app fragment's web
 * views, to other activities or to outside pages. handleUri parses a link into an ActionPrefix;
 * while the main screen is not ready, queueDeepLink posts the link to ControllerHandler for a
 * later retry, and otherwise the link is dispatched by ordinal to handleAction, handleVodControl,
 * openWebFragment, openExternalUrl or direct calls. Most web actions run named script functions on
 * the main web view through its controller. Shared state is the activity's fragment manager, the
 * binding and drawer set from outside, the lazily created handler, and two observable values that
 * gate dialogs and track login.
 */
package app.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import androidx.drawerlayout.widget.DrawerLayout
import app.action.ActionRegistry
import app.browser.CustomTabsHelper
import common.CompatWrapper
import app.deeplink.ActionPrefix
import app.dialog.AlertDialogBuilder
import app.links.LinkFlagProvider
import app.log.Logs
import app.menu.MainBindingBase
import app.mobile.AppEnvironment
import app.mobile.ShowWebDialog
import app.mobile.WebViewHelper
import app.notice.DeepLinkData
import app.notice.DialogButton
import app.popup.DialogHolder
import app.prefs.PrefsStore
import app.service.ServiceFactory
import app.ui.web.WebFragment
import app.webview.CustomTabsConnection
import com.obdafen.android.ui.main.MainActivity
import com.obdafen.android.ui.settings.SettingActivity
import com.obdafen.android.ui.thunder.ThunderCodeActivity

class PlayAppRouter(val activity: MainActivity) {

    /**
     * Both stay null until the owner sets them; each method here that uses them returns or skips
     * on null.
     */
    var mainBinding: MainBindingBase? = null
    var drawerLayout: DrawerLayout? = null
    var isBusy = false
    /**
     * Used by showNoticeDialog as the text when the message it gets is empty.
     */
    var defaultMessage: String? = null
    var lastUrl: String? = null
    /**
     * When true, showNoticeDialog shows nothing unless it is forced.
     */
    var isDialogSuppressed = false
    var lastDialogTime: Long = 0
    var pendingAction = 0
    /**
     * Created on the first message send, from queueDeepLink or postProgressMessage.
     */
    val handler = lazy { ControllerHandler(this) }
    /**
     * Message what codes: 1000 and 1001 come from postProgressMessage, and 2000 and 2001 from
     * queueDeepLink for URI and text retries.
     */
    val showMessageWhat = 1000
    val hideMessageWhat = 1001
    val urlMessageWhat = 2000
    val textMessageWhat = 2001

    /**
     * showNoticeDialog goes ahead only when d() on this value returns true.
     */
    val canShowDialog = androidx.lifecycle.F_2(0)
    val loginState = androidx.lifecycle.F_2(0)

    /**
     * Switches navItemHome between visibility 0 and 8, writing only when the current value
     * differs.
     */
    fun setMainViewVisible(show: Boolean) {
        val b = mainBinding ?: return
        val home = b.navItemHome ?: return

        if (show) {
            if (home.visibility == 8) home.visibility = 0
        } else {
            if (home.visibility == 0) home.visibility = 8
        }
    }

    fun selectServer(oldUrl: String, newUrl: String, dialog: AlertDialogBuilder) {
        // Choosing the server whose URL the status text already shows only dismisses the dialog. A
        // new URL is stored under saveSelectServer and in AppEnvironment only when the network
        // manager has a context.
        val viewModel = mainBinding?.viewModel
        val isSameServer = viewModel?.statusText?.value == oldUrl
        if (isSameServer) {
            dialog.dismiss()
            return
        }
        WebViewHelper.getNetworkManager(activity).context?.let { ctx ->
            WebViewHelper.getSharedUtils(ctx).putString("saveSelectServer", newUrl)
            AppEnvironment.setServerUrl(newUrl)
        }
        dialog.dismiss()
        val lifecycle = ValueFunction(0, this)
        loginState.e(activity, FunctionObserver(lifecycle, 4))

        // Only a value of exactly false takes the logout path; a null view model or null
        // isLoggedIn go to the else branch and set loginState to true.
        val isLoggedIn = mainBinding?.viewModel?.isLoggedIn
        val needsLogout = isLoggedIn?.value == false
        if (needsLogout) {
            val currentFragment = findPlayAppFragment()
            // Logs the page out, then starts ClearImageCacheTask through j4.u_2.i.
            currentFragment?.logout()
            j4.u_2.i(
                androidx.lifecycle.S_2.e(activity),
                null,
                ClearImageCacheTask(this, null),
                3
            )
        } else {
            PrefsStore.setValue(loginState, true)
        }
    }

    // Branches follow the ordinals of ActionPrefix.
    fun handleAction(action: ActionPrefix) {
        // Acts only when exactly one PlayAppFragment remains after getSingleFragment prunes other
        // fragments; each action then closes the drawer and closes a visible VOD view first, so it
        // starts from the main web view.
        val fragment = getSingleFragment() ?: return
        closeDrawer()
        if (fragment.binding.vodWebView.visibility == 0) {
            WebViewHelper.getVodWebViewManager().closeWebView(true)
        }
        when (action.ordinal) {
            9, 10 -> {
                // Posts the show progress message, then reloads the same main page that
                // PlayAppFragment.onViewCreated loads.
                postProgressMessage(true)
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                val baseUrl = WebViewHelper.baseUrl
                val targetUrl = "${baseUrl}playApp/main"
                controller.webView.loadUrl(targetUrl)
            }
            17, 18 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppSearch", null)
            }
            19, 20 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppMypage", null)
            }
            21, 22 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppLogin", null)
            }
            23, 24 -> {
                val dialogUtil = WebViewHelper.getDialogController(activity)
                val title: String? = null
                val message = activity.getString(2131820636)
                val btnName1 = activity.getString(2131820627)
                val btnName2 = activity.getString(2131820630)
                // CompatWrapper(2, this) is the listener for the untitled two-button dialog.
                val listener = CompatWrapper(2, this)
                dialogUtil.showMessageDialog(false, title, message, btnName1, btnName2, listener)
            }
            35, 36 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppCsCenter", null)
            }
            37, 38 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppTV", null)
            }
            39, 40 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppNews", null)
            }
            41, 42 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppEvent", null)
            }
            43, 44 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppSchedule", null)
            }
            45, 46 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppOnAir", null)
            }
            47, 48 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppSpace", null)
            }
            49, 50 -> {
                val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                controller.callJs("playAppModing", null)
            }
            // These two pairs only post the show or hide progress message.
            59, 60 -> postProgressMessage(true)
            61, 62 -> postProgressMessage(false)
            63, 64 -> {
                val userId = WebViewHelper.getNetworkManager(activity).getUserId()
                // The withdrawal script runs only for a non-empty user id; a null or empty id
                // shows a one-button notice instead.
                val hasUserId = userId?.isNotEmpty() == true
                if (hasUserId) {
                    val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
                    controller.callJs("playAppWithDrawal", null)
                } else {
                    val dialogUtil = WebViewHelper.getDialogController(activity)
                    dialogUtil.showMessageDialog(
                        false,
                        null,
                        activity.getString(2131820883),
                        null,
                        activity.getString(2131820630),
                        ServiceFactory()
                    )
                }
            }
            else -> {}
        }
    }

    // Branches follow the ordinals of ActionPrefix.
    fun handleUri(uri: Uri) {
        ActionRegistry.prepare()
        val link = uri.toString()
        // An empty link gives no flag. Null, UNKNOWN or a false from queueDeepLink ends the call;
        // false means the URI was posted for a retry 1000 ms later.
        val flag = if (link.isNullOrEmpty()) null else LinkFlagProvider.parseLink(link).kind as ActionPrefix?
        if (flag == null || flag == ActionPrefix.UNKNOWN || !queueDeepLink(uri, null)) return

        when (flag.ordinal) {
            5, 15, 16 -> {
                closeDrawer()
                WebViewHelper.getNetworkManager(activity).openApp("kr.ebs.bandi")
            }

            7, 8 -> activity.onFinished()

            // These ordinals are exactly the ones handleAction branches on, so it does the work.
            9, 10,
            17, 18, 19, 20, 21, 22, 23, 24,
            35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
            59, 60, 61, 62, 63, 64 -> handleAction(flag)

            11, 12 -> {
                // Works as a toggle: an open drawer is closed, otherwise the drawer is opened and
                // the page is asked for user info.
                val drawer = drawerLayout?.e(8388611)
                val isOpen = drawer?.let { DrawerLayout.m(it) } == true
                if (isOpen) {
                    closeDrawer()
                } else {
                    openDrawerAndRequestUserInfo()
                }
            }

            25, 26, 27, 28 -> {
                // Ordinals 25 and 27 each pick a fixed login view URL; 26 and 28 give an empty
                // string.
                val loginUrl = when (flag.ordinal) {
                    25 -> "https://m.portal.example/playApp/facebookLoginView"
                    27 -> "https://m.portal.example/playApp/googleLoginView"
                    else -> ""
                }
                val connection = CustomTabsHelper(activity, loginUrl).connection as CustomTabsConnection
                connection.context = activity.applicationContext
                // The connection gets the application context, then is bound to the custom tabs
                // service action with the package set below, and the drawer closes afterwards.
                val intent = Intent("android.support.customtabs.action.CustomTabsService")
                val chromePackage = "com.android.chrome"
                if (!TextUtils.isEmpty(chromePackage)) {
                    intent.setPackage(chromePackage)
                }
                activity.bindService(intent, connection, 33)
                closeDrawer()
            }

            31, 32 -> {
                closeDrawer()
                // Without a network manager context no activity starts, though the drawer is
                // already closed.
                val ctx = WebViewHelper.getNetworkManager(activity).context ?: return
                ctx.startActivity(Intent(ctx, ThunderCodeActivity::class.java))
            }

            33, 34 -> {
                closeDrawer()
                val ctx = WebViewHelper.getNetworkManager(activity).context ?: return
                ctx.startActivity(Intent(ctx, SettingActivity::class.java))
            }

            51, 52 -> openExternalUrl("https://about.portal.example/kor/main/index")

            57, 58 -> openWebFragment(uri)

            // The original URI goes along so handleVodControl can read its url parameter.
            67, 68, 69, 70, 71, 72, 73, 74, 75, 76 -> handleVodControl(flag, uri)

            77, 78 -> {
                val webView = findPlayAppFragment()?.binding?.mainWebView
                // Empty values count as absent. When both ids are present fbId wins, and nothing
                // happens without a PlayAppFragment.
                val fbId = uri.getQueryParameter("fbId")?.takeIf { it.isNotEmpty() }
                val glId = uri.getQueryParameter("glId")?.takeIf { it.isNotEmpty() }
                if (webView != null) {
                    when {
                        !fbId.isNullOrEmpty() -> {
                            WebViewHelper.getWebViewController(webView)
                                .callJs("playAppFacebookLoginResult", fbId)
                        }
                        !glId.isNullOrEmpty() -> {
                            WebViewHelper.getWebViewController(webView)
                                .callJs("playAppGoogleLoginResult", glId)
                        }
                    }
                }
            }

            79, 80 -> {
                val rawUrl = uri.getQueryParameter("url")
                if (rawUrl.isNullOrEmpty()) return
                WebViewHelper.getDefaultNetworkManager()
                // The url parameter is decoded, and the decoded link's own type and mngSno
                // parameters pick the action.
                val decodedUrl = AppEnvironment.decodeUrl(rawUrl)
                val linkUri = Uri.parse(decodedUrl)
                val linkType = linkUri.getQueryParameter("type")
                val sno = linkUri.getQueryParameter("mngSno")
                // A non-empty mngSno starts RetrofitFetchContinuation before the type is checked,
                // whatever the type.
                if (!sno.isNullOrEmpty()) {
                    val task = RetrofitFetchContinuation(sno, null)
                    j4.u_2.i(j4.u_2.a(j4.B_2.b), null, task, 3)
                }
                // playAppOutLinkToWeb passes rawUrl, playAppShowVodControlWebView uses
                // PLAY_VOD_SHOW with the outer URI, and any other type, null included, opens a
                // WebFragment from the outer URI.
                when (linkType) {
                    "playAppOutLinkToWeb" -> openExternalUrl(rawUrl)
                    "playAppShowVodControlWebView" -> handleVodControl(ActionPrefix.PLAY_VOD_SHOW, uri)
                    else -> openWebFragment(uri)
                }
            }

            81, 82 -> {
                val defaultDispatcher = j4.B_2.a
                // Starts ConnectContinuation with this router through j4.u_2.i.
                j4.u_2.i(j4.u_2.a(n4.n_2.a), null, ConnectContinuation(this, null), 3)
            }

            else -> {}
        }
    }

    /**
     * Returns true when a PlayAppFragment exists and MainActivity.isMainStarted is set, meaning
     * the caller may handle the link now. Otherwise it posts a message 1000 ms later: what 2000
     * with the URI when text is empty, or what 2001 with the text when scheme is null; with both
     * or neither set, the message keeps what 0 and no obj. It then returns false.
     */
    fun queueDeepLink(scheme: Uri?, text: String?): Boolean {
        if (findPlayAppFragment() != null && MainActivity.isMainStarted) return true
        val msg = Message()
        when {
            scheme != null && text.isNullOrEmpty() -> {
                msg.what = urlMessageWhat
                msg.obj = scheme
            }
            scheme == null && !text.isNullOrEmpty() -> {
                msg.what = textMessageWhat
                msg.obj = text
            }
        }
        handler.value.sendMessageDelayed(msg, 1000)
        return false
    }

    fun closeDrawer() {
        val drawer = drawerLayout ?: return
        drawer.c()
    }

    fun findPlayAppFragment(): PlayAppFragment? {
        // Picks the last PlayAppFragment in the list, or null; unlike getSingleFragment it removes
        // nothing.
        val fragments = activity.supportFragmentManager.c.q()
        val target = fragments.lastOrNull { it is PlayAppFragment }
        return target?.let { it as PlayAppFragment }
    }

    fun openWebFragment(uri: Uri) {
        closeDrawer()
        val rawUrl = uri.getQueryParameter("url")
        // A missing or empty url parameter returns after the drawer is closed; otherwise the
        // decoded url goes to setFragment with a new WebFragment.
        if (rawUrl.isNullOrEmpty()) return
        val fragment = WebFragment()
        WebViewHelper.getDefaultNetworkManager()
        val decoded = AppEnvironment.decodeUrl(rawUrl)
        activity.setFragment(fragment, decoded)
    }

    fun openExternalUrl(url: String?) {
        // Empty or null input returns before the drawer is touched.
        if (url.isNullOrEmpty()) return
        closeDrawer()
        WebViewHelper.getNetworkManager(activity).openUrl(url)
    }

    // Branches follow the ordinals of ActionPrefix.
    fun handleVodControl(action: ActionPrefix, uri: Uri) {
        // Returns early unless getSingleFragment finds exactly one fragment and the VOD manager
        // holds views, which PlayAppFragment.onViewCreated provides.
        if (getSingleFragment() == null) return
        closeDrawer()
        val manager = WebViewHelper.getVodWebViewManager()
        if (manager.views == null) return
        when (action.ordinal) {
            67, 68 -> {
                val encoded = uri.getQueryParameter("url")
                var targetUrl: String? = null
                if (encoded != null) {
                    val networkManager = WebViewHelper.getDefaultNetworkManager()
                    val decoded = AppEnvironment.decodeUrl(encoded)
                    targetUrl = decoded
                }
                when {
                    // A missing url, or one that decodes to empty, only resets currentUrl to
                    // about:blank; otherwise the url is stored, loaded and restored to full
                    // screen, and the view is made visible.
                    targetUrl.isNullOrEmpty() -> ServiceFactory.currentUrl = "about:blank"
                    else -> {
                        val views = manager.views
                        if (views != null) {
                            val vodWebView = views.vodWebView
                            ServiceFactory.currentUrl = targetUrl
                            vodWebView.loadUrl(targetUrl)
                            manager.restoreFullScreen()
                            vodWebView.visibility = 0
                        }
                    }
                }
            }
            69, 70 -> manager.closeWebView(false)
            71, 72 -> {
                val views = manager.views
                if (views != null) {
                    val vodWebView = views.vodWebView
                    // Runs only while miniMode is false, so a repeated request does nothing; the
                    // sizes come from PlayAppFragment.onViewCreated, and the flag is set before
                    // applyMiniModeLayout runs.
                    if (!manager.miniMode) {
                        val miniWidth = manager.miniWidth
                        val widthParams = vodWebView.layoutParams
                        if (widthParams != null) {
                            widthParams.width = miniWidth
                            vodWebView.layoutParams = widthParams
                        }
                        val miniHeight = manager.miniHeight
                        val heightParams = vodWebView.layoutParams
                        if (heightParams != null) {
                            heightParams.height = miniHeight
                            vodWebView.layoutParams = heightParams
                        }
                        manager.miniMode = true
                        manager.applyMiniModeLayout()
                        manager.setControlsVisible(true)
                    }
                }
            }
            // 73 and 74 restore full screen in every case; 75 and 76 do so only in mini mode.
            73, 74 -> manager.restoreFullScreen()
            75, 76 -> {
                if (manager.miniMode) {
                    manager.restoreFullScreen()
                }
            }
            else -> {}
        }
    }

    fun openDrawerAndRequestUserInfo() {
        // With a drawer set, a null result from e(8388611) throws IllegalArgumentException. When
        // drawerLayout is null the user info request still runs, as long as a PlayAppFragment
        // exists.
        val target = drawerLayout
        if (target != null) {
            val drawerH = target.e(8388611)
            if (drawerH == null) {
                throw IllegalArgumentException("No drawer view found with gravity ${DrawerLayout.j(8388611)}")
            } else {
                target.o(drawerH)
            }
        }
        val fragment = findPlayAppFragment() ?: return
        val controller = WebViewHelper.getWebViewController(fragment.binding.mainWebView)
        Logs.logger.log()
        controller.callJs("playAppGetUserInfo", null)
    }

    /**
     * As a side effect, each fragment that is not a PlayAppFragment gets its own transaction built
     * and run. The result is the PlayAppFragment only when exactly one is in the list; zero or
     * several give null.
     */
    fun getSingleFragment(): PlayAppFragment? {
        val fragments = activity.supportFragmentManager.c.q()
        fragments.forEach { fragment ->
            if (fragment !is PlayAppFragment) {
                val manager = activity.supportFragmentManager
                val transaction = androidx.fragment.app.a_2(manager)
                transaction.i(fragment)
                transaction.e()
            }
        }
        // The list was taken before the removals above, so only the main fragments are counted.
        val kept = fragments.filterIsInstance<PlayAppFragment>()
        return if (kept.size == 1) {
            kept[0]
        } else {
            null
        }
    }

    fun updateDrawerWidth() {
        val binding = mainBinding ?: return
        val orientation = activity.resources.configuration.orientation
        val width = activity.resources.displayMetrics.widthPixels
        val content = binding.homeContent
        val params = content.scrollContent.layoutParams
        val tabletFlag = WebViewHelper.getNetworkManager(activity.applicationContext).isTablet()
        // Example at 1400 px wide: with orientation 2, a tablet gets 1400 / 7 * 2 = 400 and other
        // devices 600; in any other orientation a tablet gets 600 and other devices -1.
        val drawerWidth = if (orientation == 2) {
            val ratio = if (tabletFlag) 2 else 3
            width / 7 * ratio
        } else {
            if (tabletFlag) width / 7 * 3 else -1
        }
        params.width = drawerWidth
        content.scrollContent.layoutParams = params
    }

    fun postProgressMessage(show: Boolean) {
        if (show) handler.value.sendEmptyMessage(showMessageWhat)
        else handler.value.sendEmptyMessage(hideMessageWhat)
    }

    fun showNoticeDialog(message: String?, force: Boolean) {
        // Shows only when canShowDialog is true. Unless forced, the current time must also have
        // reached the noSeeUntilOneMonthDialog time, read as 0 when unset, and isDialogSuppressed
        // must be false.
        if ((force || System.currentTimeMillis() >= WebViewHelper.getSharedUtils(activity).preferences.getLong("noSeeUntilOneMonthDialog", 0L)) &&
            (force || !isDialogSuppressed) &&
            canShowDialog.d() == true
        ) {
            val dialogUtil = WebViewHelper.getDialogController(activity)
            val text = if (TextUtils.isEmpty(message)) defaultMessage else message
            // force picks which string resource labels the button; an empty label gives no button.
            val cancelText = activity.getString(if (force) 2131820627 else 2131820863)
            val callbacks = MenuCallbacks(this, force)
            val button = if (cancelText != null && cancelText.length != 0) DialogButton(cancelText) else null
            dialogUtil.content = DeepLinkData(null, text, button, null)
            dialogUtil.listener = callbacks
            // The cast needs an Activity as the dialog context. Nothing is shown while that
            // activity is finishing or while DialogHolder.dialog is showing, so this method does
            // not stack a second dialog.
            val dialogContext = dialogUtil.context as Activity
            if (!dialogContext.isFinishing) {
                val shownDialog = DialogHolder.dialog
                if (shownDialog == null || !shownDialog.isShowing) {
                    val defaultDispatcher = j4.B_2.a
                    j4.u_2.i(j4.u_2.a(n4.n_2.a), null, ShowWebDialog(dialogUtil, force, null), 3)
                }
            }
        }
    }
}
