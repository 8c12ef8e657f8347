/*
 * Hosts the login web page in a WebView and turns its outcome into an activity result. Page script
 * calls the JavascriptBridge, whose listener forwards numeric codes to LoginHandler, so popups and
 * finish() run on the main thread. Success, or confirming the first-login popup, notifies the
 * bridge and sets RESULT_OK; back press, or cancelling an error popup, sets RESULT_CANCELED.
 * LoginWebViewClient sends a few account links to an external viewer, loads all other links in
 * place, and shows retry popups on load errors. Failed logins show a reason popup whose confirm
 * button wipes the stored credentials.
 */
package com.obdafen.android.components;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.android.R;
import com.obdafen.android.web.WebChromeClientImpl;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.android.util.AppFileUtils;
import com.obdafen.android.util.ErrorReporter;
import com.obdafen.android.bridge.JavascriptBridge;
import com.obdafen.android.bridge.JavascriptBridge.JavascriptBridgeListener;

public class LoginActivity extends BaseActivity {

	/**
	 * Replaced in onCreate when the alternate server is selected; retries and resetLogin reload
	 * whichever value is set here.
	 */
	private String loginUrl = AppConfig.LOGIN_URL; 
	
	private WebView webView = null;

	private JavascriptBridge jsBridge = null;
	
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there even though JavaScript
	 * interface calls arrive on a WebView thread.
	 */
	private LoginHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		if (AppFileUtils.isAlternateServer(this)) {		
			loginUrl = AppConfig.LOGIN_URL_ALTERNATE;
		}
		
		handler = new LoginHandler();
		
		webView = (WebView)findViewById(R.id.wv_login);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        
        // Pins text zoom at 100 so the system font scale does not resize the page; only applied on
        // SDK versions above 14.
        if (Build.VERSION.SDK_INT > 14) {
			webView.getSettings().setTextZoom(100);
		}
        
        webView.loadUrl(loginUrl);        
        
        jsBridge = new JavascriptBridge(webView);
        jsBridge.setListener(bridgeListener);
        webView.addJavascriptInterface(jsBridge, "ebsTVApp");
	}

	private JavascriptBridgeListener bridgeListener = new JavascriptBridgeListener(){

		@Override
		public void onMessage(int what, int arg1) {
			if (what == 1) { // 로그인 성공
				handler.sendEmptyMessage(1);
			} else if (what == 2) {	// 최초 로그인
				handler.sendEmptyMessage(2);
			} else if (what == 3) {
				handler.sendEmptyMessage(3);
			} else if (what == 0) {	// 로그인 실패
				// arg1 selects the failure text, e.g. arg1 = 3 gives the id/password error message
				// in showLoginErrorPopup.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = arg1;
				handler.sendMessage(msg);				
			}
		}

		@Override
		public void onClose() {
			finish();
		}
		
	};
	
	private class LoginWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			// Only main-frame HTTP errors raise the popup and report; failing sub-resources such
			// as images are ignored.
			if (request.isForMainFrame()) {
				showServiceErrorPopup();
				ErrorReporter.report(view, isTabletScreen(), request.getUrl().toString());
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matching is by substring anywhere in the URL; returning true in both branches stops
			// WebView from loading the URL itself as well.
			if (url.indexOf("find/id") > -1 
					|| url.indexOf("reissue/password") > -1
					|| url.indexOf("join/agreement") > -1) {
				
				AppFileUtils.openExternal(LoginActivity.this, view, url);
			} else {
				view.loadUrl(url);
			}
			
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The newer overload delegates to the string version, and its result is not needed
			// because both return true.
			shouldOverrideUrlLoading(view, String.valueOf(request.getUrl()));
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The legacy callback reacts to every failure it receives, while the newer overload
			// below filters to the main frame before delegating here.
			showNetworkErrorPopup();
			ErrorReporter.report(view, isTabletScreen(), failingUrl);
		} 
		
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (request.isForMainFrame())
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}
	}
	
	private void showNetworkErrorPopup() {
		String title = getString(R.string.popup_title_networkerror);
		String message = getString(R.string.popup_networkerror_msg);
		AlertPopup alert = new AlertPopup(this, title, message, 4, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm retries by reloading loginUrl; any other tag closes the screen as
				// cancelled.
				if (v.getTag().equals(AlertPopup.CONFIRM)) { // 재시도
					webView.loadUrl(loginUrl);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}});
		alert.show();
	}
	
	private void showServiceErrorPopup() {
		String title = getString(R.string.popup_title_serviceerror);
		String message = getString(R.string.popup_serviceerror_retry_msg);
		AlertPopup alert = new AlertPopup(this, title, message, 4, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag().equals(AlertPopup.CONFIRM)) { // 재시도
					webView.loadUrl(loginUrl);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}});
		alert.show();
	}
	
	@Override
	public void onBackPressed() {
		// Stops any in-flight load before closing; back never walks the WebView history.
		webView.stopLoading();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void showLoginErrorPopup(int type) {
		String title = getString(R.string.popup_login_title);
		String message;
		// Type 1 is an account unused for a long time, 2 is the not-SNS message, 3 is wrong
		// id/password, and anything else, including 0, uses the generic failure text.
		if (type == 1) { // 오랫동안 미사용 계정
			message = getString(R.string.popup_login_longtime_unused_msg);			
		} else if (type == 2) {
			message = getString(R.string.popup_login_not_sns_msg);						
		} else if (type == 3) {	// 계정정보 오류
			message = getString(R.string.popup_login_id_pw_failed_msg);						
		} else {	// 로그인 실패
			message = getString(R.string.popup_login_failed_msg);						
		}
		AlertPopup alert = new AlertPopup(this, title, message, 1, new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Only confirm clears the login; other tags do nothing here.
				if (v.getTag().equals(AlertPopup.CONFIRM)) { // 확인
					resetLogin();
				}
			}});
		alert.show();
	}
	
	private void showFirstLoginPopup() {
		String title = getString(R.string.popup_first_login_title);
		String message = getString(R.string.popup_first_login_msg);
		AlertPopup alert = new AlertPopup(this, title, message, 1, new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Completes login the same way as handler case 1.
				if (v.getTag().equals(AlertPopup.CONFIRM)) { // 확인
					if (jsBridge != null) {
						jsBridge.onLoginCompleted();
					}					
					setResult(RESULT_OK);
					finish();
				}
			}});
		alert.show();
	}
	
	public void resetLogin() {
		webView.loadUrl(loginUrl);
		// Clearing history after loadUrl leaves no earlier page reachable, and the stored id,
		// password and auto-login flag are wiped.
		webView.clearHistory();
		AppPreferences.getInstance(this).setLoginId("");
		AppPreferences.getInstance(this).setLoginPassword("");
		AppPreferences.getInstance(this).setAutoLogin(false);
	}
	
	class LoginHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0: // 로그인 실패
				// Skips the popup once the activity is finishing.
				if (!isFinishing()) {
					showLoginErrorPopup(msg.arg1);
				}
				break;
			case 1: // 로그인 성공
				if (jsBridge != null) {
					jsBridge.onLoginCompleted();
				}					
				setResult(RESULT_OK);
				finish();
				break;
			case 2: // 최초 로그인					
				if (!isFinishing()) {
					showFirstLoginPopup();
				}
				break;
			// Code 3 lands here and is ignored.
			default:
				break;
			}
		}
	};
	
}
