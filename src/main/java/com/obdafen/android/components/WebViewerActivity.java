/*
 * Hosts one in-app web page with its own toolbar and overflow menu, plus a JavaScript bridge
 * through which the page can open links, report login results and close the screen. onCreate wires
 * the views and the WebView, loads the URL taken from the launching intent and registers the
 * bridge. Bridge callbacks post Messages to MessageHandler, so WebView and popup work runs on the
 * thread that created the handler. PageClient tracks the current URL, shows and hides the loading
 * dialog, records visited URLs in UrlHistory for back navigation, hands non-web schemes to other
 * apps and reports load failures.
 */
package com.obdafen.android.components;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AppVersion;
import com.obdafen.common.util.LinkResolver;
import com.obdafen.android.R;
import com.obdafen.android.web.WebChromeClientImpl;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.android.components.popup.LoadingDialog;
import com.obdafen.android.util.AppFileUtils;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.android.bridge.WebViewerBridge;
import com.obdafen.android.bridge.UrlHistory;
import com.obdafen.android.ui.AdJustPaneWebView;

import java.net.URISyntaxException;

/**
 * Activity 위에 WebView를 올려 호출한다.
 *<p>- jsBridge를 사용하기 위해 사용한다.
 */
@SuppressWarnings("deprecation")
public class WebViewerActivity extends BaseActivity implements View.OnClickListener
{

    private AdJustPaneWebView webView = null;

    private ImageView closeButton = null;
    private ImageView backButton = null;
    private ImageView nextButton = null;
    private ImageView refreshButton = null;
    private ImageView moreButton = null;

    private RelativeLayout moreLayout = null;
    private RelativeLayout linkCopyMenu = null;
    private RelativeLayout browserMenu = null;
    private RelativeLayout textOriginalMenu = null;
    private RelativeLayout textBiggerMenu = null;
    private RelativeLayout textSmallerMenu = null;

    private View topNavigation = null;

    private String currentUrl = "";

    /**
     * Shown in onPageStarted and dismissed in onPageFinished and onStop.
     */
    private LoadingDialog loadingDialog;
    /**
     * Filled from onPageFinished and handleLoadError, and read by the back button and
     * onBackPressed to step back through pages.
     */
    private UrlHistory urlHistory;

    private WebViewerBridge jsBridge = null;
    /**
     * Assigned only at the end of onCreate; every bridge callback except onPopupExit, onPopupClose
     * and onVodReload goes through it.
     */
    private MessageHandler handler = null;

    /**
     * Receives calls made from page JavaScript; WebView runs such calls on a background thread, so
     * anything touching views is posted to handler.
     */
    private WebViewerBridge.WebViewerBridgeListener jsBridgeListener = new WebViewerBridge.WebViewerBridgeListener() {
        @Override
        public void onLinkOpen(String url) {
            // Message 700 carries the target URL in its data bundle under "url"; MessageHandler
            // loads it into the WebView.
            Message msg = handler.obtainMessage(700);
            msg.getData().putString("url", url);

            handler.sendMessage(msg);
        }
        @Override
        public void onPopupExit(String url) {
            Logger.log("EBS TV", "[WebViewerActivity][popExit] param : " + url);

            // A null or empty argument closes the screen without setting a result; otherwise the
            // caller gets RESULT_OK with the value under "popupData".
            if(url == null || url.equals("")) {
                finish();
            } else {

                Intent intent = new Intent();
                intent.putExtra("popupData", url);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        @Override
        public void onLoginResult(int resultCode, int errorCode) {
            Logger.log("EBS_TV", "[WebViewerActivity][onLoginResult] resultCode : " + resultCode + ", errorCode : " + errorCode);
            // resultCode 1, 2 and 3 become messages with the same what value; 0 becomes what 0
            // with errorCode in arg1 for the error popup. Other codes send nothing.
            if(resultCode == 1) {
                handler.sendEmptyMessage(1);
            } else if(resultCode == 2) {
                handler.sendEmptyMessage(2);
            } else if(resultCode == 3) {
                handler.sendEmptyMessage(3);
            } else if(resultCode == 0) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
            }
        }
        @Override
        public void onPopupClose() {
            Logger.log("EBS TV", "[WebViewerActivity][popClose] start");
            finish();
        }
        @Override
        public void onVodReload() {
            Logger.log("EBS TV", "[WebLinkPopupListener][vodReload] start");

            // RESULT_OK without data tells the caller to reload; the page itself is not touched.
            setResult(RESULT_OK);
            finish();
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewer);

        this.closeButton = (ImageView) findViewById(R.id.iv_web_close);
        this.backButton = (ImageView) findViewById(R.id.iv_web_back);
        this.nextButton = (ImageView) findViewById(R.id.iv_web_next);
        this.refreshButton = (ImageView) findViewById(R.id.iv_web_refresh);
        this.moreButton = (ImageView) findViewById(R.id.iv_web_more);

        this.closeButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);

        this.moreLayout = (RelativeLayout) findViewById(R.id.webviewer_more_layout);
        this.linkCopyMenu = (RelativeLayout) findViewById(R.id.menu_link_copy);
        this.browserMenu = (RelativeLayout) findViewById(R.id.menu_browser);
        this.textOriginalMenu = (RelativeLayout) findViewById(R.id.menu_text_original);
        this.textBiggerMenu = (RelativeLayout) findViewById(R.id.menu_text_bigger);
        this.textSmallerMenu = (RelativeLayout) findViewById(R.id.menu_text_smaller);

        this.topNavigation = findViewById(R.id.top_navigation);

        // 상태바가 24dp보다 높으면 상단 네비게이션 높이를 38dp로 맞춘다.
        int statusBarHeight = 0;
        // The system status bar height is looked up by resource name; if the resource is missing
        // the height stays 0 and the navigation bar keeps its layout height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if(resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Example at 480 dpi: 24dp is 72px, so an 84px status bar passes the test and the
        // navigation bar is set to 38dp, which is 114px.
        if(statusBarHeight > dpToPx(24.0F)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(38.0F));
            if (this.topNavigation != null) {
                this.topNavigation.setLayoutParams(layoutParams);
            }
        }

        // When isTranslucentStatusSupported returns false, the top navigation view is removed from
        // the layout entirely.
        if( !isTranslucentStatusSupported() && this.topNavigation !=null){
            this.topNavigation.setVisibility(View.GONE);
        }

        this.urlHistory = new UrlHistory();

        this.moreLayout.setOnClickListener(this);
        this.linkCopyMenu.setOnClickListener(this);
        this.browserMenu.setOnClickListener(this);
        this.textOriginalMenu.setOnClickListener(this);
        this.textBiggerMenu.setOnClickListener(this);
        this.textSmallerMenu.setOnClickListener(this);

        this.webView = (AdJustPaneWebView) findViewById(R.id.wv_webviewer);

        // JavaScript must be on for both the pages and the bridge registered below.
        this.webView.getSettings().setJavaScriptEnabled(true);

        // WebViewClient 지정
        this.webView.setWebViewClient(new PageClient());
        // chrome alert event 처리
        this.webView.setWebChromeClient(new WebChromeClientImpl(this));

        this.webView.setTablet(AppFileUtils.isTablet(this));

        // Pins text zoom at 100% at start so the system font size does not scale page text; the
        // menu items adjust it from there.
        if ( Build.VERSION.SDK_INT > 14 ){
            this.webView.getSettings().setTextZoom(100);
        }

        // From Lollipop on, an HTTPS page cannot load HTTP subresources.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        this.loadingDialog = new LoadingDialog(this);

        String url = getIntent().getStringExtra("linkUrl");

        // The raw "linkUrl" extra is passed through LinkResolver before loading, and the WebView
        // loads whatever it returns.
        url = LinkResolver.resolve( url , "link" );

        this.webView.loadUrl(url);

        this.jsBridge = new WebViewerBridge(this);
        this.jsBridge.setListener(jsBridgeListener);
        // Page scripts reach jsBridge through this interface name, and its listener routes their
        // calls back into this activity.
        this.webView.addJavascriptInterface(this.jsBridge, "ebsTVApp");

        // Handler() binds to the Looper of the current thread, which is the main thread in
        // onCreate, so handleMessage runs on the UI thread.
        this.handler = new MessageHandler();

    }

    /**
     * Converts using the system display metrics against the 160 dpi baseline; e.g. 38dp at 320 dpi
     * is round(38 * 2) = 76px.
     */
    public static int dpToPx(float dp)
    {
        float densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

        return Math.round(dp * ( densityDpi / 160f));
    }

	@Override
	public void onClick(View v) {
        // Every button and menu item hides the overflow menu before acting, except the more
        // button, which toggles it.
        switch(v.getId()) {
            case R.id.iv_web_close:
                setMoreMenuVisible(false);
                finish();
                break;
            case R.id.iv_web_back:
                setMoreMenuVisible(false);
                // The boolean returned by goBack is ignored here, unlike in onBackPressed.
                this.urlHistory.goBack(this.webView);

                break;
            case R.id.iv_web_next:
                setMoreMenuVisible(false);
                // Forward uses the WebView's own history, while back uses UrlHistory.
                if(this.webView.canGoForward()) {
                    this.webView.goForward();
                }
                break;
            case R.id.iv_web_refresh:
                setMoreMenuVisible(false);
                this.webView.reload();
                break;
            case R.id.iv_web_more:
                if(this.moreLayout.getVisibility() == View.VISIBLE) {
                    setMoreMenuVisible(false);
                } else {
                    setMoreMenuVisible(true);
                }

                break;
            case R.id.webviewer_more_layout:
                setMoreMenuVisible(false);
                break;
            case R.id.menu_link_copy:
                setMoreMenuVisible(false);
                copyToClipboard(this, this.currentUrl);
                break;
            case R.id.menu_browser:
                setMoreMenuVisible(false);
                openInBrowser(this.currentUrl);
                break;
            case R.id.menu_text_original:
                setMoreMenuVisible(false);
                resetTextZoom();
                break;
            case R.id.menu_text_bigger:
                setMoreMenuVisible(false);
                increaseTextZoom();
                break;
            case R.id.menu_text_smaller:
                setMoreMenuVisible(false);
                decreaseTextZoom();
                break;
        }
	}
	
	@Override
    public void onBackPressed() {
        // An open overflow menu is closed first and consumes the back press.
        if(this.moreLayout.getVisibility() == View.VISIBLE) {
            setMoreMenuVisible(false);
            return ;
        }

        // back Event 처리
        if(this.webView != null && this.urlHistory != null) {

            // goBack returns true when UrlHistory handled the back step, in which case the
            // activity stays open.
            if(this.urlHistory.goBack(this.webView)) {
                return;
            }
        }

        // With no history step left, loading is stopped before the default back handling closes
        // the activity.
        this.webView.stopLoading();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses a dialog left showing by a page that started but had not finished when the
        // activity stopped.
        if(this.loadingDialog.isShowing()){
            this.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1004 returning RESULT_OK reloads the current page; all results are then
        // passed on to the superclass.
        if(requestCode == 1004 && resultCode == RESULT_OK){
            this.webView.reload();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setMoreMenuVisible(boolean visibility) {
        if(visibility == true) {
            this.moreLayout.setVisibility(View.VISIBLE);
        } else {
            this.moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 현재 browser에 출력된 link를 복사합니다.
     * @param src
     */
    public void copyToClipboard(Context context, String src) {
        // Copies the text as plain-text clip data with the fixed description "label", replacing
        // the current primary clip.
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", src);
        clipboard.setPrimaryClip(clip);
    }

    public void openInBrowser(String url){
        // Hands the URL to any app that handles ACTION_VIEW for it; the resolver picks the app.
        Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
        startActivity(intent);
    }

    private void resetTextZoom(){
        this.webView.getSettings().setTextZoom(100);
    }


    /**
     * Lowers zoom by 10 points only while it is above 10, so 20 becomes 10 and 10 stays 10.
     */
    private void decreaseTextZoom(){

        WebSettings mWebSettings = this.webView.getSettings();

        // TextZoom (%). Default is 100%
        if(mWebSettings.getTextZoom() > 10){
            mWebSettings.setTextZoom(mWebSettings.getTextZoom() - 10);
        }
    }

    /**
     * Raises zoom by 10 points each call, e.g. 100 to 110, with no upper limit applied here.
     */
    private void increaseTextZoom() {

        WebSettings mWebSettings = this.webView.getSettings();
        mWebSettings.setTextZoom(mWebSettings.getTextZoom() + 10);
    }

    // 로그인 결과 메시지 처리
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case 0:
                    showLoginErrorPopup(msg.arg1);
                    break;
                case 1:
                    if(jsBridge != null) {
                        jsBridge.onLoginComplete();
                    }
                    finish();
                    break;
                case 2:
                    showFirstLoginPopup();
                    break;
                case 700:
                    webView.loadUrl(msg.getData().getString("url"));
                    break;
            }
        }
    }

    // 로그인 시도 실패시 나타나는 팝업
    private void showLoginErrorPopup(int errorCode) {
        String title = getString(R.string.popup_login_title);
        String msg = null;

        if(errorCode == 1) {
            msg = getString(R.string.popup_login_longtime_unused_msg);
        } else if(errorCode == 2) {
            msg = getString(R.string.popup_login_not_sns_msg);
        } else if(errorCode == 3) {
            msg = getString(R.string.popup_login_id_pw_failed_msg);
        } else {
            msg = getString(R.string.popup_login_failed_msg);
        }

        AlertPopup popup = new AlertPopup(this, title, msg, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm button clears the stored login id, password and auto-login
                // flag; other buttons leave them.
                if(view.getTag().equals(AlertPopup.CONFIRM)) {
                    // 자동로그인 삭제
                    AppPreferences.getInstance().setLoginId("");
                    AppPreferences.getInstance().setLoginPassword("");
                    AppPreferences.getInstance().setAutoLogin(false);
                }
            }
        });

        popup.show();
    }

    // 처음 로그인을 시도시에 나타나는 팝업
    private void showFirstLoginPopup() {
        String title = getString(R.string.popup_first_login_title);
        String msg = getString(R.string.popup_first_login_msg);

        AlertPopup popup = new AlertPopup(this, title, msg, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag().equals(AlertPopup.CONFIRM)) {
                    if(jsBridge != null) {
                        jsBridge.onLoginComplete();
                    }
                    finish();
                }
            }
        });

        popup.show();
    }

	// ---------------- Event Handler ----------------
	private class PageClient extends WebViewClient
    {

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Logger.log("EBS_TV", "[WebViewerActivity][onPageStarted] url =" + url);
            super.onPageStarted(view, url, favicon);
            if(url != null && !url.startsWith("file:///")) {
                currentUrl = url;
            }

            //Dialog 보여주기
            loadingDialog.show();
        }

        @Override public void onPageFinished(WebView view, String url)
        {
            Logger.log("EBS_TV", "[WebViewerActivity][onPageFinished] url =" + url);
            super.onPageFinished(view, url);

            // Records the WebView's own current URL, not the url argument of the callback.
            urlHistory.addUrl(view.getUrl());

            //Dialog 없애기 ..
            loadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

            return super.shouldOverrideKeyEvent(view, event);
        }

        @SuppressWarnings("unused")
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.log("EBS_TV", "[WebViewerActivity][shouldOverrideUrlLoading] url =" + url);

            // market://xxxx 처리 (결제- device 키로 앱 실행 시)
            if(url != null){

                try {
                    if(!url.startsWith("http://") && !url.startsWith("https://")){
                        Intent intent;

                        try {
                            // A URI that cannot be parsed returns false, so the WebView tries to
                            // load it itself.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        }catch (URISyntaxException URIex) {
                            return false;
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }

                        try {
                            //ISP (payment)
                            if( url.toLowerCase().startsWith("ispmobile") ){
                                // For the ispmobile scheme, if no activity resolves the intent the
                                // URL is consumed and nothing opens.
                                if (getPackageManager().resolveActivity(intent, 0) == null) {
                                    return true;
                                }

                                Uri uri = Uri.parse(intent.getDataString());
                                Intent ispIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(ispIntent);

                                return true;
                            }else if( !url.toLowerCase().startsWith("market://") ){

                                String packageName = intent.getPackage();

                                if (packageName != null && !AppVersion.isInstalled(WebViewerActivity.this, packageName)) {
                                    Uri uri = Uri.parse("market://details?id=" + packageName);
                                    Intent ispIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(ispIntent);
                                    return true;
                                }

                                // intent: URIs are parsed again and launched as browsable intents;
                                // other schemes are opened as a plain ACTION_VIEW of the raw URL.
                                if(url.toLowerCase().startsWith("intent")){

                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                                    if( intent != null){
                                        startActivity(toBrowsableIntent(intent));
                                    }

                                    return true;
                                }

                                Uri uri = Uri.parse(url);
                                Intent ispIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(ispIntent);

                                return true;
                            }

                            // market:// 링크의 앱이 설치되어 있지 않으면 실행
                            String id = Uri.parse(url).getQueryParameter("id");
                            if(id != null && !AppVersion.isInstalled(WebViewerActivity.this, id)){

                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                                if(intent != null) {
                                    startActivity(toBrowsableIntent(intent));
                                }
                            }
                            return true;
                        }catch (URISyntaxException URIex) {
                            // A parse error or an activity that cannot be found returns false, so
                            // the WebView handles the URL as usual.
                            return false;
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }
                    }

                    //----------------------------------
                    // processSafeDeviceResponse
                    //----------------------------------
                    AppFileUtils.openLink( WebViewerActivity.this , null, view, url);
                    // Returning true keeps the WebView from loading the URL itself; any loading is
                    // up to AppFileUtils.openLink, which receives the view.
                    return true;

                }catch(Exception e) {
                    // 예외가 발생하면 그냥 단순히 URL 을 로딩
                    view.loadUrl(url);
                    // Any other exception on either branch falls back to loading the URL in this
                    // WebView.
                    return true;
                }
            }

            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 24 on, WebView calls this overload; it passes the request URL to the string
            // version so both follow one path.
            return shouldOverrideUrlLoading(view, String.valueOf(request.getUrl()));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description  ,String failingUrl) {
            // Older devices report errors through this callback; the failing URL goes through the
            // same filter and report as newer callbacks.
            handleLoadError(view,failingUrl);

            Log.d("EBS Payment Log", "fail url = " + failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // ERROR_TOO_MANY_REQUESTS is ignored: it is neither recorded in history nor reported.
            if( error.getErrorCode() == WebViewClient.ERROR_TOO_MANY_REQUESTS ){
                return;
            }

            // A request or URL that is null is treated as an empty URL, which is recorded in
            // history and then reported.
            if ( request == null || request.getUrl() == null ){
                handleLoadError(view,"");
            }else{
                handleLoadError(view,request.getUrl().toString());
            }

            Log.d("EBS Payment Log", "fail url = " + request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if ( request == null || request.getUrl() == null ){
                handleLoadError(view,"");
            }else{
                // Favicon requests are skipped so a missing site icon does not count as a page
                // failure.
                if (!request.getUrl().toString().contains("/favicon.ico")) {
                    handleLoadError(view, request.getUrl().toString());

                }
            }

            Log.d("EBS Payment Log", "fail url = " + request.getUrl().toString());

        }

        /**
         * Adds CATEGORY_BROWSABLE and clears the explicit component and selector, so the intent is
         * resolved only through activities whose filters accept browsable intents.
         */
        private Intent toBrowsableIntent(Intent intent) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            return intent;
        }

        private void handleLoadError(WebView view, String requestUrlString ){
            // The page is recorded in history first, so back navigation still works after a failed
            // load even if the error is not reported.
            urlHistory.addUrl(view.getUrl());

            if(requestUrlString != null) {
                if ( requestUrlString.equals("about:blank") || requestUrlString.contains(".woff") || requestUrlString.contains("googleapis.com") || requestUrlString.contains(".js") || requestUrlString.contains("daum.net") ){
                    return;
                }else{
                    ErrorReporter.report(view, isTabletScreen(), requestUrlString);
                }
            }
        }
    }
}
