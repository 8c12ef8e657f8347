/*
 * Runs a four-page introduction in a pager with paging disabled, where page changes come from the
 * PageChangeListener handed to each page fragment and from the back key. The adapter creates each
 * page once and keeps it, so the listener's casts of getItem results reach the same fragment
 * objects the pager shows. Finishing sends a registration log, marks the walkthrough done, saves
 * the kids mode flag and starts MainActivity with the data Uri this activity was launched with.
 */
package com.obdafen.android.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.common.util.Encryptor;
import com.obdafen.android.R;
import com.obdafen.android.listener.PageChangeListener;
import com.obdafen.android.components.fragment.WalkthroughPageFourFragment;
import com.obdafen.android.components.fragment.WalkthroughPageOneFragment;
import com.obdafen.android.components.fragment.WalkthroughPageThreeFragment;
import com.obdafen.android.components.fragment.WalkthroughPageTwoFragment;
import com.obdafen.android.components.fragment.WalkthroughPageFragment;
import com.obdafen.android.ui.NotSwipeViewPager;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class WalkthroughActivity extends BaseActivity {

	private NotSwipeViewPager viewPager = null;
	private WalkthroughPagerAdapter pagerAdapter = null;
	/**
	 * Read by sendRegistration for mnDs and by onFinish for the saved preference.
	 */
	private boolean kidsMode = false;
	/**
	 * Encrypted and sent as userId, and stays empty unless setRawUserId is called.
	 */
	private String rawUserId = "";

	private PageChangeListener pageListener = new PageChangeListener() {

		// Moves forward one page. From page 2, toPage is 3, so page four's onPageEnter runs before
		// the pager switches. From page 3, toPage is 4 and nothing happens.
		@Override
		public void onNext(int _position) {
			if (null == viewPager) return;

			int toPage = _position + 1;
			if (toPage < 4) {
				// The pager's current item, not _position, picks which page gets onPageEnter, and
				// only the third and fourth pages are entered this way.
				if (viewPager.getCurrentItem() == 2) {
					((WalkthroughPageFourFragment) pagerAdapter.getItem(3)).onPageEnter();
				} else if (viewPager.getCurrentItem() == 1) {
					((WalkthroughPageThreeFragment) pagerAdapter.getItem(2)).onPageEnter();
				}

				viewPager.setCurrentItem(toPage);
			}
		}

		@Override
		public void onPrevious(int _position) {
			if (null == viewPager) return;

			// From page 1, toPage is 0. From page 0, toPage is -1 and nothing happens.
			int toPage = _position - 1;
			if (toPage >= 0) {
				// Stepping back from page 3 or from page 2 resets the third page either way, so it
				// starts over when shown again.
				if (viewPager.getCurrentItem() == 3) {
					((WalkthroughPageThreeFragment) pagerAdapter.getItem(2)).resetPage();
				} else if (viewPager.getCurrentItem() == 2) {
					((WalkthroughPageThreeFragment) pagerAdapter.getItem(2)).resetPage();
				}

				viewPager.setCurrentItem(toPage);
			}
		}

		@Override
		public void onForward(int _position) {
			onNext(_position);
		}

		@Override
		public void onFinish() {
			if (null == viewPager) return;

			// The registration reads kidsMode for mnDs, and the same value is then stored in
			// preferences.
			sendRegistration();
			AppPreferences.getInstance().setWalkthroughCompleted(true);
			AppPreferences.getInstance().setKidsMode(isKidsMode());

			// Forwards the Uri that createIntent stored, so MainActivity receives the launch data.
			startActivity(MainActivity.createIntent(WalkthroughActivity.this, getIntent().getData()));
			finish();
		}
	};

	private class WalkthroughPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds each page once it is created, so repeated getItem calls return the same instance.
		 */
		private Fragment[] fragmentCache = new Fragment[4];

		public WalkthroughPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Indexes outside 0 to 3 return null instead of a page.
			if (0 <= index && 4 > index) {
				Fragment fragment = fragmentCache[index];
				if (null == fragment) {
					fragment = createFragment(index);
					fragmentCache[index] = fragment;
				}

				return fragment;
			}

			return null;
		}

		private Fragment createFragment(int _index) {
			WalkthroughPageFragment fragment;
			switch (_index) {
			case 0:
				fragment = new WalkthroughPageOneFragment();
				break;
			case 1:
				fragment = new WalkthroughPageTwoFragment();
				break;
			case 2:
				fragment = new WalkthroughPageThreeFragment();
				break;
			case 3:
				fragment = new WalkthroughPageFourFragment();
				break;
			default:
				fragment = null;
				break;
			}

			// Only getItem() calls this, and only with 0 to 3, so the null default never reaches here.
			fragment.setPageListener(pageListener, _index);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the fragmentCache length and the range check in getItem().
			return 4;
		}
	}

	/**
	 * Stores the Uri that onFinish later forwards to MainActivity.
	 */
	public static Intent createIntent(Context context, Uri data) {
		Intent intent = new Intent(context, WalkthroughActivity.class);
		intent.setData(data);

		return intent;
	}

	@Override
	public void onBackPressed() {
		// On pages 2 and 3, back steps to the previous page through the listener, so the third
		// page is reset as in onPrevious. On pages 0 and 1, the default back behavior runs.
		if (null != viewPager && viewPager.getCurrentItem() > 1) {
			pageListener.onPrevious(viewPager.getCurrentItem());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walkthrough);

		viewPager = (NotSwipeViewPager) findViewById(R.id.walkthrough_viewpager);
		pagerAdapter = new WalkthroughPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		// Page-change listeners are cleared and paging is turned off, leaving page moves to
		// pageListener and onBackPressed.
		viewPager.clearOnPageChangeListeners();
		viewPager.setPagingEnabled(false);
	}

	/**
	 * Builds the registration parameters and posts them through loaderMainSetLog. Both callbacks
	 * are empty, so the outcome does not affect onFinish.
	 */
	private void sendRegistration() {
		Map<String, String> params = new HashMap<String, String>();

		String encUserId = null;
		// If encryption throws, the error is printed and userId goes into the map as null.
		try {
			Encryptor enc = new Encryptor();
			encUserId = enc.encrypt(getRawUserId());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		params.put("userId", encUserId);
		params.put("isSecure", "Y");
		// kidsMode true sends "K", otherwise "G".
		params.put("mnDs", isKidsMode() ? "K" : "G");
		params.put("pictDs", "M");
		params.put("appOsDs", "android");
		params.put("mobId", DeviceInfo.getInstance().getDeviceKey());

		NetowrkManager.getInstance().loaderMainSetLog(this, params, new NetowrkManager.DataListener<StandardResultDto>() {

			@Override
			public void onSuccess(StandardResultDto data) {

			}

			@Override
			public void onError(String errorMessage) {

			}
		});
	}

	public void setKidsMode(boolean kidsMode) {
		this.kidsMode = kidsMode;
	}

	/**
	 * Returns kidsMode, which stays false unless setKidsMode was called.
	 */
	public boolean isKidsMode() {
		return kidsMode;
	}

	public void setRawUserId(String rawUserId) {
		this.rawUserId = rawUserId;
	}

	public String getRawUserId() {
		return rawUserId;
	}
}
