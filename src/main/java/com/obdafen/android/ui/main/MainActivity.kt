/*
 * Hosts the app's main screen: it inflates the data-bound layout, hands the binding and drawer to
 * a lazily built PlayAppRouter, and shows either PlayAppFragment or WelcomeFragment in the
 * container depending on a stored preference flag. Incoming intents, at creation and through
 * onNewIntent, pass through handleIntent, which sends recognised deep links to the router, loads
 * javascript: URIs into the web view and otherwise queries Firebase Dynamic Links. Stored login
 * data, the thunder code flag, banner paging and push setting results are observed and turned into
 * router calls, view visibility changes or preference writes. The router receives its binding in
 * initView, which onCreate runs before its other router calls, and onDestroy clears the static
 * file chooser state and pending header and notice messages.
 */
package com.obdafen.android.ui.main

import adapter.BannerViewAdapter
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import app.ui.main.MenuCallbacks
import com.obdafen.android.R
import com.obdafen.android.ui.banner.BannerViewModel
import com.obdafen.android.ui.settings.SettingViewModel
import com.obdafen.android.ui.thunder.ThunderCodeViewModel
import com.obdafen.android.utils.UWebViewFileChooser
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import app.mobile.AppEnvironment
import app.mobile.DialogHelper
import app.mobile.PrefLiveData
import common.SessionManager
import config.DeepLinkConfig
import app.menu.MainBindingBase
import deeplink.DeepLinkHostUrl
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logs.Logs
import app.ui.main.MainViewModel
import app.ui.main.PlayAppFragment
import app.ui.main.PlayAppRouter
import main.PushAgreeRetryCallback
import app.ui.main.SettingsCallback
import app.ui.main.ViewModelFactory
import parser.DeepLinkParser
import app.ui.welcome.WelcomeFragment

/**
 * Hilt_MainActivity is the Hilt-generated base, and onBackEvent, onFinished and onRemoveFragment
 * below override members declared in that supertype chain.
 */
class MainActivity : Hilt_MainActivity() {

    /**
     * Activity-scoped view model shared by setPushInfo and setTokenInfo; its pushSettingResult and
     * tokenResult drive the observers registered there.
     */
    val settingViewModel: SettingViewModel by viewModels()
    private val thunderCodeViewModel: ThunderCodeViewModel by viewModels()

    lateinit var binding: MainBindingBase

    /**
     * Built on first access, which in onCreate happens inside initView, so the router never exists
     * before the activity is constructed.
     */
    val mainController: PlayAppRouter by lazy {
        PlayAppRouter(this)
    }

    /**
     * Wraps the "userData" shared preference entry with an empty-string default; setObserver
     * forwards each value it emits to the router.
     */
    private val loginResultLiveData: LiveData<String> by lazy {
        PrefLiveData(AppEnvironment.preferences(this).sharedPreferences, "userData", "")
    }

    /**
     * Set to true on every configuration change; nothing in this class resets it.
     */
    var isUpdateConfig: Boolean = false
    /**
     * Only read and cleared in onDestroy, where it is detached from the root view's tree observer.
     */
    var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers; this class never writes
         * it.
         */
        @JvmField
        var isMainStarted: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sessionManager = AppEnvironment.sessionManager(this)

        //screen port
        if (!sessionManager.isLandscapeAllowed()) {
            // Orientation is requested before setContentView, so the layout is first inflated
            // under the portrait lock.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }


        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Must run before setFragment and the router calls below, because the router gets the
        // binding and drawer here.
        initView()


        // When the flag is missing the default false applies and WelcomeFragment is shown; both
        // branches pass an empty url argument.
        if (AppEnvironment.preferences(this).sharedPreferences.getBoolean("welcomeFragmentShowHistory", false)) {
            setFragment(PlayAppFragment(), "")
        } else {
            setFragment(WelcomeFragment(), "")
        }


        setObserver()

        setThunderCodeViewYn()

        //get notice popup
        mainController.loadNoticePopup()

        // Safe calls make this a no-op if the router's binding or its view model is still null.
        mainController.binding?.mainViewModel?.utilType?.set(8) //baseUtil init

        //init banner
        this.initDrawerBanner()


        //intent 처리
        intent?.let {
            // Covers the launch intent; intents arriving while the activity already exists come
            // through onNewIntent instead.
            handleIntent(intent)
        }

    }

    //init main view
    private fun initView() {
        //set binding
        mainController.binding = binding
        // The ViewModelFactory on the next statement is given this same router, so MainViewModel
        // and the activity share one router instance.
        mainController.drawer = binding.mainDrawer

        //set viewmodel
        binding.mainViewModel = ViewModelProvider(this, ViewModelFactory(mainController)).get(MainViewModel::class.java)
    }


    //set data communication observer
    private fun setObserver() {
        //login status live data
        loginResultLiveData.removeObservers(this)
        // removeObservers above keeps repeated setObserver calls from stacking observers; each
        // emitted userData string is passed to the router in a new main-thread coroutine.
        loginResultLiveData.observe(this) { userData ->
            Logs.debug()
            val controller = mainController
            CoroutineScope(Dispatchers.Main).launch {
                controller.onLoginResult(userData)
            }
        }
    }

    //thunder code view yn
    private fun setThunderCodeViewYn() {
        // false maps to INVISIBLE rather than GONE, so the hidden view still keeps its place in
        // the drawer layout.
        thunderCodeViewModel.thunderCodeViewYn.observe(this) { isViewYn: Boolean ->
            if (isViewYn) {
                binding.mainDrawerLayout.thunderCodeView.visibility = View.VISIBLE
            } else {
                binding.mainDrawerLayout.thunderCodeView.visibility = View.INVISIBLE
            }
        }
    }

    //main fragment 호출
    fun setFragment(fragment: Fragment, url: String?) {
        // The url is stored under the "url" key and may be null.
        fragment.arguments = Bundle().apply { this.putString("url", url) }

        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // PlayAppFragment and WelcomeFragment replace whatever the container holds, while any
        // other fragment is added on top, leaving earlier fragments underneath for onBackEvent to
        // walk.
        when (fragment) {
            is PlayAppFragment -> {
                transaction.replace(binding.container.id, fragment).commit()
            }
            is WelcomeFragment -> {
                transaction.replace(binding.container.id, fragment).commit()
            }
            else -> {
                transaction.add(binding.container.id, fragment).commit()
            }
        }


    }

    //webview scroll change listener
    fun setWebScrollChangeListener(webView: WebView): WebView {
        // Returns the same WebView so callers can chain the call while creating a view.
        mainController.setWebScrollChangeListener(webView)

        return webView
    }

    fun setHeaderVisibility(isVisible: Boolean) {
        mainController.setHeaderVisibility(isVisible)
    }
    fun setHeaderBottomLayout(isVisible: Int) {
            // Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to
            // both the bottom layout and the full top notice layout.
            binding.mainBottomLayout.visibility = isVisible
            binding.topNoticeLayoutFull.visibility = isVisible
    }



    override fun onBackEvent() {
        // The list is reversed so the most recently added fragment is checked first; only the
        // first visible MenuCallbacks fragment receives the back press, and if none is visible
        // nothing happens.
        val list = supportFragmentManager.fragments
        Collections.reverse(list)
        //performBack action
        if (list.isNotEmpty()) {
            for (f in list) {
                if (f != null && f.isVisible && f is MenuCallbacks) {
                    f.onBackPressed()
                    break
                }

            }

        } else {
            // With no fragments at all, back opens the exit confirmation dialog instead.
            onFinished()
        }
    }


    fun doFinished() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty())
        {
            // Each fragment is removed in its own committed transaction before finish is called.
            fragments.forEach { f -> supportFragmentManager.beginTransaction().remove(f).commit()
            }
        }


        finish()
    }


    override fun  onFinished() {
        // Shows the exit dialog with cancel and finish buttons; SettingsCallback receives the
        // user's choice.
        AppEnvironment.alertDialog(this).show(true, null, getString(R.string.alert_finish_content), getString(R.string.alert_cancel_button_text), getString(R.string.alert_finish_button_text), SettingsCallback(this))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The flag is set before the router update, which runs in lifecycleScope so it is
        // cancelled if the activity is destroyed.
        isUpdateConfig = true
        lifecycleScope.launch {
            mainController.onConfigurationUpdated()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        Logs.debug()
    }

    override fun onRemoveFragment(fragment: Fragment) {
        // The fragment is removed and the back stack popped; afterwards the PlayAppFragment web
        // view, if present, reloads its current url.
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        supportFragmentManager.popBackStack()

        val playAppFragment = mainController.findPlayAppFragment()
        if (playAppFragment != null) {
            val webLoader = AppEnvironment.webLoader(this)
            val holder = playAppFragment.requireWebViewHolder()
            // The url is captured from the same web view that reload receives, so it reloads its
            // current page.
            val url = (playAppFragment.requireWebViewHolder().webView as WebView).url
            val webView = holder.webView as WebView
            CoroutineScope(Dispatchers.Main).launch {
                webLoader.reload(webView, url)
            }
        }
    }

    override fun onDestroy() {
        //release the webview file chooser
        val chooser = UWebViewFileChooser.inWebViewFileChooser
        // The chooser state is static, so it is cleared here to keep its callback and params from
        // outliving this activity.
        if (chooser != null) {
            chooser.fileChooserParams = null
            chooser.filePathCallback = null
            UWebViewFileChooser.instance = null
            UWebViewFileChooser.inWebViewFileChooser = null
        }

        val controller = mainController
        val handler: Handler = controller.handler
        // Pending hide-header, show-header and notice messages are dropped so the router's handler
        // does not deliver them after destruction.
        handler.removeMessages(controller.msgHideHeader)
        handler.removeMessages(controller.msgShowHeader)
        handler.removeMessages(controller.msgNotice)

        // Removing a listener from a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, hence the isAlive check.
        if (binding.root.viewTreeObserver.isAlive && onGlobalLayoutListener != null) {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
            onGlobalLayoutListener = null
        }
        super.onDestroy()
    }


    //ExternalWebView file select
    private val webviewFileChooserResult = registerForActivityResult(StartActivityForResult())
    { result: ActivityResult ->
        if (UWebViewFileChooser.instance == null) {
            UWebViewFileChooser.instance = UWebViewFileChooser()
        }
        UWebViewFileChooser.instance!!
        if (UWebViewFileChooser.inWebViewFileChooser == null) {
            UWebViewFileChooser.inWebViewFileChooser = UWebViewFileChooser.InWebViewFileChooser()
        }
        val chooser = UWebViewFileChooser.inWebViewFileChooser as UWebViewFileChooser.InWebViewFileChooser
        val filePathCallback = chooser.filePathCallback
        // With no pending WebView callback there is nobody to deliver the result to, so the shared
        // state is reset and the result is dropped.
        if (filePathCallback == null) {
            chooser.fileChooserParams = null
            chooser.filePathCallback = null
            UWebViewFileChooser.instance = null
            UWebViewFileChooser.inWebViewFileChooser = null
            return@registerForActivityResult
        }

        val resultCode = result.resultCode
        // On RESULT_OK parseResult turns the returned intent into a Uri array; any other code
        // sends null, which tells the WebView the selection was cancelled.
        if (resultCode == Activity.RESULT_OK) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, result.data))
        } else {
            filePathCallback.onReceiveValue(null)
        }
        // Clearing after delivery means one launch answers the stored callback exactly once.
        chooser.fileChooserParams = null
        chooser.filePathCallback = null
        UWebViewFileChooser.instance = null
        UWebViewFileChooser.inWebViewFileChooser = null
    }

    /**
     * The launcher is registered as a property initializer, which satisfies the rule that
     * registration happen before the activity is started.
     */
    fun getWebviewFileChooserResult(): ActivityResultLauncher<Intent> {
        return webviewFileChooserResult
    }


    //autoScroll
    fun autoScroll() {
        lifecycleScope.launch {
            // The adapter is lateinit and may not be assigned yet; in that case the call does
            // nothing.
            if (this@MainActivity::bannerViewAdapter.isInitialized) {
                var currentPosition = viewPager.currentItem

                // Wraps to the first page: with dataSize 5 and current item 4 the position becomes
                // -1, so page 0 is shown; from item 2 it moves to 3.
                if (currentPosition == (bannerViewAdapter.dataSize - 1)) {
                    currentPosition = -1
                }
                viewPager.setCurrentItem(currentPosition + 1, true)
            }
        }
    }
    lateinit var viewPager: ViewPager2
    lateinit var bannerViewModel: BannerViewModel
    lateinit var bannerViewAdapter: BannerViewAdapter
    //전면 b(banner) setting
    private fun initDrawerBanner() {
        // The pager comes from the drawer layout; its adapter is not set in this method.
        viewPager = binding.mainDrawerLayout.viewPager

        val factory = ViewModelProvider(this)
        bannerViewModel = factory.get(BannerViewModel::class.java)

        lifecycleScope.launch {
            // collectLatest handles only the newest paging emission, each one refreshing items 0
            // up to dataSize in the pager's adapter.
            bannerViewModel.paging.collectLatest {
                viewPager.adapter?.notifyItemRangeChanged(0, this@MainActivity.bannerViewAdapter.dataSize)
            }
        }

    }

    //server PushSettings set
    fun setPushInfo(
        isUseLocalPush: Boolean,
        isAdMsgYn: Boolean,
        isAdNightMsgYn: Boolean,
        fromLogin: Boolean,
        callback: ((Boolean) -> Unit)? = null
    ) {
        //set server
        val viewModel = settingViewModel
        // The ad and night flags are sent only when fromLogin is true; otherwise they are passed
        // as null.
        val pushParams = AppEnvironment.sessionManager(this).buildPushParams(
            true, isUseLocalPush,
            if (fromLogin) isAdMsgYn else null,
            if (fromLogin) isAdNightMsgYn else null
        )
        // The request runs on the IO dispatcher in the view model's scope, while the result is
        // read back through pushSettingResult below.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.requestPushSettings(pushParams)
        }
        // Dropping the old observer means only the latest call's flags and callback react to the
        // result.
        settingViewModel.pushSettingResult.removeObservers(this)
        // On success the three flags are saved and the callback gets true, with the agreement
        // popup shown first if ads were accepted; on failure a retry dialog carrying fromLogin
        // appears and the callback is not invoked.
        settingViewModel.pushSettingResult.observe(this) { baseUtilReceiveYn: Boolean ->
            if (baseUtilReceiveYn) {
                if (isAdMsgYn) {
                    showPushRcvAgreePop()
                }
                AppEnvironment.preferences(this).putBoolean("settingReceiveServiceAlarm", isUseLocalPush)
                AppEnvironment.preferences(this).putBoolean("settingReceiveAdAlarm", isAdMsgYn)
                AppEnvironment.preferences(this).putBoolean("settingReceiveNightAlarm", isAdNightMsgYn)
                callback?.invoke(true)
            } else {
                AppEnvironment.alertDialog(this).show(false, null, getString(2131820811), getString(R.string.alert_cancel_button_text), getString(R.string.alert_finish_button_text), PushAgreeRetryCallback(this, fromLogin))
            }
        }

    }

    //push receive agreement popup
    private fun showPushRcvAgreePop() {
        // Runs on the main dispatcher because the router shows UI.
        CoroutineScope(Dispatchers.Main).launch {
            mainController.showPushAgreePopup()
        }
    }

    //Android push Token get
    fun setTokenInfo() {
        val sessionManager = AppEnvironment.sessionManager(this)
        val versionCallback = SettingsCallback(this)


        // The stored token is read through the session manager's context; if that context is null
        // the token stays null and a new one is requested.
        var token: String? = sessionManager.context?.let {
            AppEnvironment.preferences(it).sharedPreferences.getString("fcmPushToken", "")
        }

        // A stored non-empty token is sent at once; otherwise the request callback stores the new
        // token and sends it the same way.
        if (!token.isNullOrEmpty()) {
            Logs.debug()
            versionCallback.onResult(sessionManager.tokenParams(token as String))
        } else {
            //request a new push token
            SessionManager.requestPushToken { newToken: String ->
                token = newToken
                versionCallback.onResult(sessionManager.tokenParams(token as String))
            }
        }

        // Both outcomes are only logged; no retry happens here.
        settingViewModel.tokenResult.observe(this) { isSuccess: Boolean ->
            if (isSuccess) {
                Logs.info()
            } else {
                Logs.info()
            }
        }
    }

    //push receive agreement retry
    fun pushReceiveAgreementRetry(b: Boolean) {
        // The dialog returns the service, ad and night choices, which go to setPushInfo with b
        // passed as fromLogin.
        val s = DialogHelper(this)
        val isLoggedIn = mainController.isLoggedIn
        s.showPushAgreement(
            { serviceYn: Boolean, adYn: Boolean, nightYn: Boolean ->
                setPushInfo(serviceYn, adYn, nightYn, b)
            },
            isLoggedIn
        )
    }
    private fun handleIntent(intent: Intent) {
        //외부앱에서 intent로 진입
        //web link로 앱 실행 or intent://로 앱 실행
        val websiteData = intent.data

        if (websiteData != null) {
            AppEnvironment.current()
            DeepLinkConfig.ensureLoaded()
            // An empty data string skips parsing; otherwise the first element of the parser's pair
            // identifies the deep-link host.
            val from: DeepLinkHostUrl? =
                if (websiteData.toString()
                        .isNotEmpty()
                ) DeepLinkParser.parse(websiteData.toString()).first else null


            if (from != null && from != DeepLinkHostUrl.UNKNOWN) {
                var deepData = intent.data
                var uri = deepData

                if (deepData != null) {
                    // A URI carrying a "link" query parameter is replaced by that parameter's
                    // value parsed as a Uri, and that inner URI goes to the router.
                    if (deepData.getQueryParameter("link") != null) {
                        deepData = Uri.parse(deepData.getQueryParameter("link"))
                        uri = deepData
                    }
                }


                if (uri != null) {
                    mainController.setScriptIntent(uri)
                }

                // Recognised hosts stop here, so they never reach the javascript or dynamic-link
                // checks.
                return
            }
        }

        //외부앱에서 javascript 코드로 앱 실행
        if (websiteData != null && checkScriptIntent(websiteData)) {
            return
        }

        //Dynamic Link check
        checkDynamicLinks(intent)
    }

    //javascript intent check
    private fun checkScriptIntent(websiteData: Uri): Boolean {
        val data = websiteData.toString()
        val js = "javascript:"

        //check the script intent
        if (data.startsWith(js)) {
            // The script loads only if the router allows it and a PlayAppFragment exists, yet true
            // is returned either way, so javascript: data never falls through to the dynamic-link
            // check.
            if (mainController.canLoadUrl(null, data)) {
                val playAppFragment = mainController.findPlayAppFragment()
                if (playAppFragment != null) {
                    (playAppFragment.requireWebViewHolder().webView as WebView).loadUrl(data)
                }
            }

            return true
        } else {
            return false
        }
    }

    //check firebase dynamic links
    private fun checkDynamicLinks(intent: Intent) {
        // Only a successful lookup with non-null data is acted on, and that action is just a debug
        // log.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
                if (pendingDynamicLinkData != null) {
                    Logs.debug()
                }
            }

    }


}
