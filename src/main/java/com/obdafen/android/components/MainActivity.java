/*
 * Hosts the main screen. onCreate binds the tab bar, plus the tablet-only top buttons when
 * isTabletScreen is true. It also adds a HomeFragment under the tag MAIN_FRAGMENT and records any
 * link from the launch intent. onStart then applies the initial tab, opens the pending link,
 * restyles for kids mode and may jump to an on-air video. Tab taps go through onTabSelected, which
 * either reselects in this activity via selectTab or starts a new MainActivity carrying the tab in
 * the tapType extra. Back presses go through a list of BackHandler objects whose last entry
 * decides first whether the press goes further.
 */
package com.obdafen.android.components;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdafen.common.AppConfig;
import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AppVersion;
import com.obdafen.common.util.Encryptor;
import com.obdafen.android.EBSApplication;
import com.obdafen.android.R;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.android.components.fragment.HomeFragment;
import com.obdafen.android.components.fragment.SettingFragment;
import com.obdafen.android.components.fragment.VideoFragment;
import com.obdafen.android.util.AppFileUtils;
import com.obdafen.android.util.UriChecker;
import com.obdafen.android.ui.NotoDemilightTextView;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeShowDto;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogUpdateDto;
import com.samsung.android.sdk.SsdkVendorCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

	/**
	 * Window in milliseconds in which a second back press on the home tab exits; onBackPressed
	 * compares the time between presses against it.
	 */
	private final long exitIntervalMs = 3000;
	private long lastBackPressTime = 0;
	/**
	 * Kids mode as last applied to the views; onStart compares it with the stored preference to
	 * detect a change and restyle.
	 */
	private boolean kidsMode = false;
	/**
	 * Channel from the Go_OnAir_From_Watch extra; onStart opens it as a video page once and then
	 * clears it.
	 */
	private String onAirChannel = null;
	private Context context;
	/**
	 * True when the launch intent carried appStart, as createIntent sets it; it gates the banner
	 * or push load, the watch handler registration and module initialization.
	 */
	private boolean appStart = false;
	/**
	 * Link waiting for openPendingLink, which empties it after use.
	 */
	private String linkUrl;
	/**
	 * -1 makes openPendingLink open linkUrl inside HomeFragment; any other value goes to
	 * showVideoPage as the video type, and handleIntentData sets 1 for VOD links and 2 otherwise.
	 */
	private int mediaType;

	private View bottomSpace = null;
	private RelativeLayout homeBtnLayout = null;
	private ImageView homeBtn = null;
	private ImageView searchBtn = null;
	private ImageView mypageBtn = null;

	/**
	 * These tablet-only views are bound in onCreate only when isTabletScreen is true, so on phones
	 * they stay null.
	 */
	private LinearLayout homeRightBtn = null;
	private LinearLayout mypageRightBtn = null;
	private RelativeLayout tabletHomeBtns;
	private LinearLayout topSpace = null;
	private ImageView logoTop = null;
	private ImageView logo = null;
	private ImageView thunderBtn = null;
	private ImageView homeRightHomeBtn = null;
	private ImageView kidsBtn = null;
	private ImageView notiBtn = null;
	private ImageView settingBtn = null;
	private NotoDemilightTextView newBadge = null;

	private FrameLayout mainFragmentContainer;
	private HomeFragment homeFragment;
	/**
	 * Tab from the tapType extra; onStart applies it once and then sets it to -1, so later onStart
	 * calls keep the current tab.
	 */
	private int initialTab;

	/**
	 * -1 means no tab selected yet; onTabSelected compares against it to tell a re-tap of the same
	 * tab from a switch.
	 */
	private int currentTab = -1;

	/**
	 * Maps the three bottom buttons to tab ids 0 (home), 1 (search) and 2 (mypage), all handled by
	 * onTabSelected.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == homeBtn.getId()) {
				onTabSelected(0);
			} else if (view.getId() == searchBtn.getId()) {
				onTabSelected(1);
			} else if (view.getId() == mypageBtn.getId()) {
				onTabSelected(2);
			}
		}
	};

	/**
	 * Handles the tablet-only right buttons. It is attached only on tablets, so the tablet fields
	 * it compares are bound whenever it runs.
	 */
	private View.OnClickListener rightBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == thunderBtn.getId()) {
				Intent intent = new Intent(MainActivity.this, ThunderCodeActivity.class);
				// Request code 1005 is matched in onActivityResult to receive a link back from
				// this screen.
				startActivityForResult(intent, 1005);
			} else if (view.getId() == homeRightHomeBtn.getId() || view.getId() == kidsBtn.getId()) {
				Intent intent = new Intent(MainActivity.this, HomeSettingActivity.class);
				startActivity(intent);
			} else if (view.getId() == notiBtn.getId()) {
				// the notification button has no action
			} else if (view.getId() == settingBtn.getId()) {
				FragmentManager fm = getSupportFragmentManager();
				// The settings fragment is added only while the back stack is empty, so repeated
				// taps do not stack several copies.
				if (fm != null && fm.getBackStackEntryCount() == 0) {
					SettingFragment fragment = new SettingFragment();
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.addToBackStack(null);
					transaction.add(R.id.main_fragment, fragment);
					transaction.commit();
				}
			}
		}
	};

	private WatchMassgeHandler watchHandler;

	/**
	 * Receives messages posted through the application: what 1 opens the on-air channel named in
	 * obj, and what 2 turns kids mode on.
	 */
	class WatchMassgeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.debug("EBS_TV", "[MainActivity][WatchMassgeHandler] message arrived");

			switch (msg.what) {
				case 1:
					// Go OnAir
					for(Fragment fragment : getSupportFragmentManager().getFragments()) {
						if (fragment != null && fragment.isAdded() && fragment instanceof VideoFragment) {
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							((VideoFragment) fragment).handleBack();
							transaction.remove(fragment);
							transaction.commit();
							break;
						}
					}

					String onAirChannel = AppConfig.linkBaseUrl + "?link=onair&selectChannel=" + msg.obj;
					showVideoPage(MediaType.MEDIA_ON_AIR.getValue(), onAirChannel);
					break;
				case 2:
					//Go KidsMode
					if (!AppPreferences.getInstance().isKidsMode()) {
						AppPreferences.getInstance().setKidsMode(true);
						AppPreferences.getInstance().setKidsModeTimeOutStart(0L);
						AppPreferences.getInstance().setKidsModeTimeOutEnd(0L);
						AppPreferences.getInstance().setTimeOutCount(0);
					}

					// Every KidsZoneTimeOutPinActivity in the activity stack is finished once kids
					// mode is on.
					ArrayList<BaseActivity> list = BaseActivity.getActivityStack();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) instanceof KidsZoneTimeOutPinActivity) {
							list.get(i).finish();
						}
					}

					break;
				default:
					break;
			}

		}
	}

	/**
	 * Waits 200 ms on a new Handler before parsing and opening the intent's link, so the work runs
	 * after the current call has returned; a null intent does nothing.
	 */
	public void handleDeferredIntent(final Intent intent) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (intent != null) {
					handleIntentData(intent);
					openPendingLink();
				}
			}
		}, 200);
	}

	/**
	 * Builds a launch intent that marks appStart and carries the link as data, which
	 * handleIntentData later turns into linkUrl and mediaType.
	 */
	public static Intent createIntent(Context context, Uri link) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("appStart", true);
		intent.setData(link);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;

		kidsMode = AppPreferences.getInstance(this).isKidsMode();
		bottomSpace = findViewById(R.id.view_bottom_space);
		homeBtnLayout = (RelativeLayout) findViewById(R.id.layout_home_btns);
		homeBtn = (ImageView) findViewById(R.id.iv_btn_home);
		searchBtn = (ImageView) findViewById(R.id.iv_btn_search);
		mypageBtn = (ImageView) findViewById(R.id.iv_btn_mypage);
		homeBtn.setOnClickListener(tabClickListener);
		searchBtn.setOnClickListener(tabClickListener);
		mypageBtn.setOnClickListener(tabClickListener);

		mainFragmentContainer = (FrameLayout) findViewById(R.id.main_fragment);

		// On recreation the fragment manager restores the HomeFragment itself, so it is looked up
		// by tag instead of being added a second time.
		if (savedInstanceState == null) {
			homeFragment = new HomeFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_fragment, homeFragment, "MAIN_FRAGMENT")
					.commit();
		} else {
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
		}

		// Defaults to 0, the home tab, when tapType is absent.
		initialTab = getIntent().getIntExtra("tapType", 0);

		if (isTabletScreen()) {
			tabletHomeBtns = (RelativeLayout) findViewById(R.id.layout_home_btns);
			homeRightBtn = (LinearLayout) findViewById(R.id.home_right_btn);
			mypageRightBtn = (LinearLayout) findViewById(R.id.mypage_right_btn);
			topSpace = (LinearLayout) findViewById(R.id.top_space);
			logoTop = (ImageView) findViewById(R.id.iv_logo_top);
			logo = (ImageView) findViewById(R.id.iv_logo);
			thunderBtn = (ImageView) findViewById(R.id.home_right_thunder_btn);
			homeRightHomeBtn = (ImageView) findViewById(R.id.home_right_home_btn);
			kidsBtn = (ImageView) findViewById(R.id.home_right_kids_btn);
			notiBtn = (ImageView) findViewById(R.id.mypage_right_noti_btn);
			settingBtn = (ImageView) findViewById(R.id.mypage_right_setting_btn);
			newBadge = (NotoDemilightTextView) findViewById(R.id.mypage_noti_new_badge);
			// Without a translucent status bar, the spacer above the top bar is hidden.
			if (!isTranslucentStatusSupported()) {
				topSpace.setVisibility(View.GONE);
			}

			thunderBtn.setOnClickListener(rightBtnClickListener);
			homeRightHomeBtn.setOnClickListener(rightBtnClickListener);
			kidsBtn.setOnClickListener(rightBtnClickListener);
			notiBtn.setOnClickListener(rightBtnClickListener);
			settingBtn.setOnClickListener(rightBtnClickListener);

		}

		onAirChannel = getIntent().getStringExtra("Go_OnAir_From_Watch");
		appStart = getIntent().getBooleanExtra("appStart", false);
		if (appStart) {
			// A blank login id shows the big banner popup; otherwise push info is loaded.
			if (AppPreferences.getInstance(this).getLoginId().isEmpty()) {
				showBigBannerPopup();
			} else {
				loadPushInfo(true, null);
			}

			// On Samsung devices this instance registers a WatchMassgeHandler with the
			// application, and onDestroy clears it again.
			if (SsdkVendorCheck.isSamsungDevice()) {
				Logger.debug("EBS_TV", "[MainActivity][OnCreate] first main watch handler registered");
				watchHandler = new WatchMassgeHandler();
				EBSApplication.setWatchHandler(watchHandler);
			}

		}

		// The extras are read first; handleIntentData may then overwrite both from an app link in
		// the intent data.
		linkUrl = getIntent().getStringExtra("linkUrl");
		mediaType = getIntent().getIntExtra("mediaType", -1);

		handleIntentData(getIntent());


		// Staging server builds show a toast on every create.
		if (AppConfig.serverType == AppConfig.SERVER_STAGING) {
			Toast.makeText(getApplicationContext(), "Staging 버젼입니다.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * For an app link, a web link opens WebViewerActivity at once, while any other link becomes
	 * the pending linkUrl, with mediaType 1 for VOD and 2 otherwise. The intent data is cleared
	 * afterwards, so handling the same intent again finds no link.
	 */
	private void handleIntentData(Intent intent) {
		if (intent == null) {
			return;
		}
		Uri uri = intent.getData();
		if (UriChecker.isAppLink(uri)) {
			if (UriChecker.isWebLink(intent.getData())) {
				Intent uriIntent = new Intent(MainActivity.this, WebViewerActivity.class);
				uriIntent.putExtra("linkUrl", UriChecker.toLinkUrl(intent.getData(), context));
				startActivity(uriIntent);
			} else {
				if (UriChecker.isVodLink(intent.getData())) {
					mediaType = 1;
				} else {
					mediaType = 2;
				}
				linkUrl = UriChecker.toLinkUrl(intent.getData(), context);
			}
			intent.setData(null);
		}
	}

	/**
	 * Opens linkUrl once, inside HomeFragment when mediaType is -1 and otherwise as a video page.
	 * linkUrl is then emptied so a later onStart does not reopen it; mediaType keeps its value.
	 */
	private void openPendingLink() {
		if (linkUrl != null && !linkUrl.equals("")) {
			if (mediaType == -1) {
				homeFragment.openLink(linkUrl);
			} else {
				showVideoPage(mediaType, linkUrl);
			}
			linkUrl = "";
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The launch tab is applied once with force, so HomeFragment.canChangeTab is not
		// consulted.
		if (initialTab != -1) {
			selectTab(initialTab, true);
			initialTab = -1;
		}

		// For a link launch, a link to the mypage favorites list selects tab 2 before the link is
		// opened.
		if(AppFileUtils.isLinkLaunch(context)){
			linkUrl = getIntent().getStringExtra("linkUrl");
			if(linkUrl != null && linkUrl.contains("mypage/main?click=myFavorite")){
				selectTab(2, false);
			}
		}
		openPendingLink();

		// When the stored kids mode differs from the applied one, currentTab is reset to -1.
		// onTabSelected(0) then takes the switch path, calls finishAll and starts a fresh
		// MainActivity on the home tab.
		if (kidsMode != AppPreferences.getInstance(this).isKidsMode()) {
			kidsMode = AppPreferences.getInstance(this).isKidsMode();
			currentTab = -1;
			onTabSelected(0);
		}

		// Tablets restyle the tab buttons, top bar, spacer and logos, refresh the home right
		// buttons and ask the server whether to show the thunder button. Phones only swap the home
		// button background.
		if (isTabletScreen()) {
			if (kidsMode) {
				homeBtn.setBackgroundResource(R.drawable.t_selector_main_home_kids);
				searchBtn.setBackgroundResource(R.drawable.t_selector_main_search_kids);
				mypageBtn.setBackgroundResource(R.drawable.t_selector_main_mypage_kids);
				tabletHomeBtns.setBackgroundResource(R.color.tablet_top_bg_kidsmode_color);
				topSpace.setBackgroundResource(R.color.tablet_top_bg_kidsmode_color);
				logoTop.setBackgroundResource(R.drawable.c05_gnb_ico_kids_02);
				logo.setBackgroundResource(R.drawable.to_edu_logo_kids_w);
			} else {
				homeBtn.setBackgroundResource(R.drawable.t_selector_main_home);
				searchBtn.setBackgroundResource(R.drawable.t_selector_main_search);
				mypageBtn.setBackgroundResource(R.drawable.t_selector_main_mypage);
				tabletHomeBtns.setBackgroundResource(R.color.tablet_top_bg_normal_color);
				topSpace.setBackgroundResource(R.color.tablet_top_bg_normal_color);
				logoTop.setBackgroundResource(R.drawable.c06_ico_home_ebs);
				logo.setBackgroundResource(R.drawable.to_edu_logo);
			}
			updateHomeRightButton(kidsMode);

			loadShortCodeShow();
		} else {
			if (kidsMode) {
				homeBtn.setBackgroundResource(R.drawable.selector_main_home_kids);
			} else {
				homeBtn.setBackgroundResource(R.drawable.selector_main_home);
			}
		}

		// A channel from the watch opens a video page instead. Module initialization runs only on
		// an app start that has no such channel.
		if (onAirChannel != null && !onAirChannel.equals("")) {
			String onAirChannelUrl = AppConfig.linkBaseUrl + "?link=onair&selectChannel=" + onAirChannel;
			showVideoPage(MediaType.MEDIA_ON_AIR.getValue(), onAirChannelUrl);
			onAirChannel = null;
		} else {
			if (appStart) {
				AppModuleInitializer.getInstance().initialize();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A thunder code of type C hands back its link, which opens as a deep link does.
		if (requestCode == 1005 && resultCode == RESULT_OK) {
			// The returned linkUrl extra is wrapped as intent data, so handleIntentData parses it
			// the same way as a launch link.
			handleDeferredIntent(new Intent().setData(Uri.parse(data.getStringExtra("linkUrl"))));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero animation ids turn off the transition when leaving this screen.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Only the instance that registered a watch handler clears it from the application.
		if (watchHandler != null) {
			Logger.debug("EBS_TV", "[MainActivity][onDestroy] Watch Handler destroyed");
			EBSApplication.setWatchHandler(null);
		}
		super.onDestroy();
	}

	/**
	 * Removes every existing VideoFragment and hides the phone bottom spacer. It then adds a new
	 * VideoFragment with videoType and linkUrl as arguments on the back stack, so a back press can
	 * pop it.
	 */
	public void showVideoPage(int videoType, String linkUrl) {
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			for(Fragment fragment : fm.getFragments()) {
				if (fragment instanceof VideoFragment) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}
			}
		}
		setBottomSpaceVisible(false);
		Bundle bundle = new Bundle();
		bundle.putInt("videoType", videoType);
		bundle.putString("linkUrl", linkUrl);
		VideoFragment fragment = new VideoFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment.setArguments(bundle);
		transaction.addToBackStack(null);
		transaction.add(R.id.main_fragment, fragment);
		transaction.commit();
	}

	/**
	 * Records tabId as current, then asks HomeFragment to change tab: always when force is set,
	 * otherwise only if canChangeTab allows, else the current tab is refreshed. A
	 * NullPointerException in these steps shows a generic error toast and leaves all three buttons
	 * unselected.
	 */
	public void selectTab(int tabId, boolean force) {

		currentTab = tabId;

		homeBtn.setSelected(false);
		searchBtn.setSelected(false);
		mypageBtn.setSelected(false);

		try {
			if (force) {
				homeFragment.changeTab(tabId);
			} else {
				if (homeFragment.canChangeTab()) {
					homeFragment.changeTab(tabId);
				} else {
					homeFragment.refreshCurrentTab();
				}
			}
			switch (tabId) {
				case 0:
					homeBtn.setSelected(true);
					break;
				case 1:
					searchBtn.setSelected(true);
					break;
				case 2:
					mypageBtn.setSelected(true);
					break;
				default:
					break;
			}
			updateRightButtons(tabId);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), R.string.toast_common_error,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing on tablets, and phones in landscape always hide the bar. The slide animation
	 * runs only when visibility actually changes, so repeated calls do not replay it, and the
	 * spacer follows the bar.
	 */
	public void setBottomBarVisible(boolean visible) {
		if (isTabletScreen()) {
			return;
		}
		if (getResources() != null && getResources().getConfiguration() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			visible = false;
		}

		if (visible) {
			if (homeBtnLayout.getVisibility() == View.GONE) {
				Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slideup);
				homeBtnLayout.startAnimation(slideUp);
				homeBtnLayout.setVisibility(View.VISIBLE);
				bottomSpace.setVisibility(View.VISIBLE);
			}
		} else {
			if (homeBtnLayout.getVisibility() == View.VISIBLE) {
				Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slidedown);
				homeBtnLayout.startAnimation(slideDown);
				homeBtnLayout.setVisibility(View.GONE);
				bottomSpace.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tablets ignore the call.
	 */
	public void setBottomSpaceVisible(boolean visible) {
		if (isTabletScreen()) {
			return;
		}
		if (visible) {
			bottomSpace.setVisibility(View.VISIBLE);
		} else {
			bottomSpace.setVisibility(View.GONE);
		}
	}

	/**
	 * This uses tablet-only views, which are bound only when isTabletScreen is true. Top space
	 * reappears only under a translucent status bar, matching onCreate.
	 */
	public void setTopBarVisible(boolean visible) {
		if (visible) {
			if (tabletHomeBtns.getVisibility() == View.GONE) {
				tabletHomeBtns.setVisibility(View.VISIBLE);
				if(isTranslucentStatusSupported()){
					topSpace.setVisibility(View.VISIBLE);
				}

			}
		} else {
			if (tabletHomeBtns.getVisibility() == View.VISIBLE) {
				tabletHomeBtns.setVisibility(View.GONE);
				topSpace.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Calls finishAll, then starts a new MainActivity on the home tab with no transition
	 * animation.
	 */
	public void restartOnHomeTab() {
		finishAll();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tapType", 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * A re-tap of the current tab trims the handler list to its first entry and pops the whole
	 * fragment back stack. Home is then reselected in place when indexInStack returns 0, or else
	 * clearStackKeepTop runs; other tabs are reselected with force. A different tab starts a new
	 * MainActivity with tapType set, calling finishAll first only for home.
	 */
	public void onTabSelected(int tabId) {
		if (currentTab == tabId) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm != null && fm.getBackStackEntryCount() != 0) {
				trimBackStack();
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			if (tabId == 0) {
				if (indexInStack(this) == 0) {
					selectTab(tabId, false);
				} else {
					clearStackKeepTop();
				}
			} else {
				selectTab(tabId, true);
			}
		} else {
			if (tabId == 0) {
				finishAll();
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tapType", tabId);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Screens that take part in back handling implement this. Returning true lets onBackPressed
	 * pop the entry and go back, and false stops the press there.
	 */
	public interface BackHandler {
		public boolean handleBack();
	}

	/**
	 * Handlers in order of registration; the last entry gets each back press first.
	 */
	private ArrayList<BackHandler> backStack = new ArrayList<>();

	/**
	 * A non-null handler is appended. Null replaces the last entry when the list has one, and is
	 * ignored on an empty list.
	 */
	public void addBackHandler(BackHandler handler) {
		if (handler == null) {
			if (backStack.size() > 0) {
				backStack.set(backStack.size() - 1, handler);
			}
		} else {
			backStack.add(handler);
		}
	}

	public void popBackHandler() {
		if (backStack.size() > 0) {
			backStack.remove(backStack.size() - 1);
		}
	}

	/**
	 * Keeps only index 0; for example a list of 3 loses indexes 2 and 1.
	 */
	public void trimBackStack() {
		if (backStack.size() > 1) {
			for (int i = backStack.size() - 1; i > 0; i--) {
				backStack.remove(i);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// With no handlers registered, the press is ignored.
		if (backStack == null || backStack.size() <= 0) {
			return;
		}

		// In kids mode HomeFragment is notified before the top handler runs.
		if(kidsMode) {
			homeFragment.onKidsModeBackPressed();
		}

		if (backStack.get(backStack.size() - 1).handleBack()) {
			// On the home tab of a main-only stack, a lone handler means exit: a second press
			// within exitIntervalMs logs the session end and exits, and a slower one records the
			// time and shows a toast. Presses 2500 ms apart exit, since 2500 is under 3000;
			// presses 4000 ms apart only show the toast again.
			if (isMainOnlyStack() && currentTab == 0 && !exitRequested) {
				if (backStack.size() == 1) { // exit
					if (System.currentTimeMillis() - lastBackPressTime < exitIntervalMs) {
						sendUserLogUpdate();
						super.requestExit();
					} else {
						lastBackPressTime = System.currentTimeMillis();
						Toast.makeText(this, getString(R.string.toast_ebstv_exit), Toast.LENGTH_SHORT).show();
					}
				} else {
					// With more handlers, the top one is dropped. The fragment manager then goes
					// back when more than one fragment exists, and otherwise the activity
					// finishes.
					popBackHandler();
					if (getSupportFragmentManager().getFragments().size() > 1) {
						super.onBackPressed();
					} else {
						finish();
					}
				}
				return;
			} else {
				popBackHandler();
				if (getSupportFragmentManager().getFragments().size() > 1) {
					super.onBackPressed();
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Tablets only: the home tab shows the home right buttons, mypage shows its own and search
	 * shows neither.
	 */
	public void updateRightButtons(int tabId) {
		if (isTabletScreen()) {
			switch (tabId) {
				case 0:
					homeRightBtn.setVisibility(View.VISIBLE);
					mypageRightBtn.setVisibility(View.GONE);
					updateHomeRightButton(kidsMode);
					break;

				case 1:
					homeRightBtn.setVisibility(View.GONE);
					mypageRightBtn.setVisibility(View.GONE);
					break;

				case 2:
					homeRightBtn.setVisibility(View.GONE);
					mypageRightBtn.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Exactly one of the two home right buttons is visible on tablets: the home button while kids
	 * zone is on, the kids button otherwise.
	 */
	public void updateHomeRightButton(boolean isKidsZoneOn) {
		if (isTabletScreen()) {
			if (isKidsZoneOn) {
				homeRightHomeBtn.setVisibility(View.VISIBLE);
				kidsBtn.setVisibility(View.GONE);
			} else {
				homeRightHomeBtn.setVisibility(View.GONE);
				kidsBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the thunder button when the response has status true and content Y, and hides it for
	 * any other content. A false status or an error leaves it as it was.
	 */
	private void loadShortCodeShow() {
		NetowrkManager.getInstance().loaderGetShortCodeShowYn(this, new NetowrkManager.DataListener<ShortCodeShowDto>() {
			@Override
			public void onSuccess(ShortCodeShowDto data) {
				if (data.getStatus()) {
					Logger.debug("EBS_TV", "[MainActivity][getShortCodeShowYn] success..  ShowYn : " + data.getContent());
					if (data.getContent().equals("Y")) {
						thunderBtn.setVisibility(View.VISIBLE);
					} else {
						thunderBtn.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(String msg) {
				Logger.debug("EBS_TV", "[MainActivity][getShortCodeShowYn] fail");
			}
		});
	}

	/**
	 * Sends the stored log serial and the end time formatted as yyyyMMddHHmmss. A logged-in user
	 * with a non-empty id also adds the encrypted id with isSecure set to Y. Any exception while
	 * building the query skips the request, and the response is not used.
	 */
	private void sendUserLogUpdate(){
		Map<String, String> query = new HashMap<>();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			String logSno = AppPreferences.getInstance(this).getUserLogSno();
			query.put("logSno", logSno);
			query.put("endDtm", dateFormat.format(date));
			if(AppPreferences.getInstance().isLoggedIn()){
				String loginId = AppVersion.getUserId();
				if(!loginId.equals("")){
					Encryptor encryptor = new Encryptor();
					String userId = encryptor.encrypt(loginId);
					query.put("userId", userId);
					query.put("isSecure", "Y");
				}
			}
		} catch (Exception e) {
			return;
		}
		NetowrkManager.getInstance().loaderUserLogUpdate(this, query, new NetowrkManager.DataListener<UserLogUpdateDto>() {
			@Override
			public void onSuccess(UserLogUpdateDto data) {

			}

			@Override
			public void onError(String msg) {

			}
		});
	}

}
