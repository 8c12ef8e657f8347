/*
 * Hosts two web views from one inflated layout: a main view that loads the play app page and a VOD
 * view that starts hidden, both exposed through binding to PlayAppRouter and other callers.
 * onCreateView must run first because it builds binding; onViewCreated then loads pages, hands
 * binding to the shared VOD web view manager and sizes its mini mode. A back press first checks
 * for an open drawer and otherwise posts a TaskRunnable to the main web view. logout calls page
 * script and then starts AutoLoginRedirect, and r clears both views and the shared ServiceFactory
 * state.
 */
package app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import app.binding.PlayAppBinding
import app.browser.CustomTabsHelper
import app.mobile.AutoLoginRedirect
import app.mobile.WebViewHelper
import app.service.ServiceFactory
import com.obdafen.android.ui.main.MainActivity

class PlayAppFragment : InjectableFragment() {

    /**
     * Assigned only in onCreateView, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PlayAppBinding

    override fun onBackPressed() {
        val webView = binding.mainWebView
        val drawerLayout = B().findViewById<DrawerLayout?>(2131296463)
        // When a drawer is found and the child it returns passes DrawerLayout.m, the press ends
        // after drawerLayout.c() and the web view is left alone.
        if (drawerLayout != null) {
            val start = drawerLayout.e(8388611)
            val isOpen = start?.let { DrawerLayout.m(it) } == true
            if (isOpen) {
                drawerLayout.c()
                return
            }
        }
        // Otherwise the back handling is deferred to the web view's message queue; TaskRunnable
        // gets the web view twice and this fragment.
        webView.post(TaskRunnable(webView, this, webView))
    }

    fun logout() {
        val controller = WebViewHelper.getWebViewController(binding.mainWebView)
        // The page's logout script function is invoked before AutoLoginRedirect is started with
        // the same controller.
        controller.callJs("playAppLogout", null)
        val defaultDispatcher = j4.B_2.a
        val job = AutoLoginRedirect(controller, null)
        j4.u_2.i(j4.u_2.a(n4.n_2.a), null, job, 3)
    }

    /**
     * Every call attaches a fresh CustomTabsHelper and sets the layer type, but the url is loaded
     * only when the view's id equals the main web view id; any other view gets the helper without
     * a load.
     */
    fun loadWebView(webView: WebView, url: String) {
        val context = B()
        // ServiceFactory.customTabsHelper is filled once and then kept for later calls.
        if (ServiceFactory.customTabsHelper == null) {
            ServiceFactory.customTabsHelper = ServiceFactory()
        }
        val helper = CustomTabsHelper(context)
        helper.attach(webView)
        webView.setLayerType(2, null)
        if (webView.id == 2131296894) {
            webView.loadUrl(url)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Inflated without a parent; the root is cast to ConstraintLayout below, so the layout
        // root must be one.
        val view = inflater.inflate(2131492921, null, false)
        // Both web views are required: a missing one throws NullPointerException naming its
        // resource, before binding is assigned.
        val vodWebView = k2.e_2.m(view, 2131296806) as WebView?
        if (vodWebView != null) {
            val mainWebView = k2.e_2.m(view, 2131296894) as WebView?
            if (mainWebView != null) {
                val root = view as ConstraintLayout
                binding = PlayAppBinding(root, vodWebView, mainWebView)
                return root
            } else {
                val missing = view.resources.getResourceName(2131296894)
                throw NullPointerException("Missing required view with ID: $missing")
            }
        } else {
            val missing = view.resources.getResourceName(2131296806)
            throw NullPointerException("Missing required view with ID: $missing")
        }
    }

    /**
     * Resets both web views and sets currentUrl to about:blank; a mini mode controller has
     * closeWebView(false) called only while it still holds views, and both shared mini mode
     * references are then cleared either way.
     */
    override fun r() {
        binding.mainWebView.clearHistory()
        binding.mainWebView.clearCache(true)
        binding.vodWebView.clearHistory()
        binding.vodWebView.clearCache(true)
        ServiceFactory.currentUrl = "about:blank"
        val controller = ServiceFactory.miniModeController
        if (controller != null) {
            val views = controller.views
            if (views != null) {
                controller.closeWebView(false)
            }
            ServiceFactory.miniModeController = null
            ServiceFactory.miniModeTarget = null
        }
        // With isMainStarted false, PlayAppRouter.queueDeepLink defers incoming links again.
        MainActivity.isMainStarted = false
        R = true
    }

    override fun u() {
        R = true
        val activity = B()
        // Only a MainActivity host gets the main web view as its scroll source; any other host is
        // skipped.
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            val mainWebView = binding.mainWebView
            mainActivity.setWebScrollChangeListener(mainWebView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainWebView = binding.mainWebView
        // The same page that PlayAppRouter.handleAction reloads for ordinals 9 and 10.
        val baseUrl = WebViewHelper.baseUrl + "playApp/main"
        loadWebView(mainWebView, baseUrl)
        loadWebView(binding.vodWebView, "about:blank")
        // Main starts at visibility 0 and VOD at 8; PlayAppRouter.handleVodControl later sets the
        // VOD view to 0 when it loads a URL.
        binding.mainWebView.visibility = 0
        binding.vodWebView.visibility = 8
        val vodController = WebViewHelper.getVodWebViewManager()
        val views = binding
        // PlayAppRouter.handleVodControl returns early while manager.views is null, so VOD
        // commands work only after this assignment.
        vodController.views = views
        vodController.miniMode = false
        val metrics = views.vodWebView.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // Mini size comes from the shorter screen side: 1080 by 1920 gives a width of 540 and a
        // height of 540 * 9 / 16 = 303 by integer division.
        val size = if (width > height) height / 2 else width / 2
        vodController.miniWidth = size
        vodController.miniHeight = size * 9 / 16
        val host = H
        // The cast needs a host that is a MainActivity; a null host or another activity type
        // throws here.
        val hostActivity = if (host == null) null else host.o
        (hostActivity as MainActivity).setHeaderBottomLayout(0)
    }
}
