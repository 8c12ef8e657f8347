/*
 * Observer callbacks for MainActivity. Variants 0 and 1 forward a flag or a message to static
 * activity methods, and any other variant applies a banner list to the home screen. The banner
 * branch writes the activity's bannerViewAdapter and drives its viewPager. So binding and
 * viewPager must be initialized before a non-empty list arrives, while a null or empty list needs
 * only binding.
 */
package app.ui.main;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.obdafen.android.ui.main.MainActivity;

import banner.BannerViewAdapter;

import checks.StringUtils;

import databinding.ActivityMainBinding;

import functions.Function1;

import java.util.List;

import results.Unit;

public final class MainActivityObserver implements Function1 {
    /**
     * 0 and 1 pick the flag and message handlers. Any other value picks the banner handler, which
     * BannerViewModelCollector uses with 2.
     */
    public final int variant;

    public final MainActivity activity;

    @Override
    public final Object invoke(Object value) {
        switch (this.variant) {
            case 0:
                return MainActivity.onFlagChanged(this.activity, (Boolean) value);
            case 1:
                return MainActivity.onMessageChanged(this.activity, (String) value);
            default:
                // Shows the banner section only when there are banners to display.
                List list = (List) value;
                MainActivity mainActivity = this.activity;
                // Null is handled like an empty list: the section is hidden and the adapter and
                // pager are left as they were.
                if (list == null || list.isEmpty()) {
                    ActivityMainBinding binding = mainActivity.binding;
                    if (binding == null) {
                        StringUtils.throwUninitializedProperty("binding");
                        throw null;
                    }
                    binding.homeContent.bannerSection.setVisibility(View.GONE);
                } else {
                    ActivityMainBinding activityMainBinding = mainActivity.binding;
                    if (activityMainBinding == null) {
                        StringUtils.throwUninitializedProperty("binding");
                        throw null;
                    }
                    activityMainBinding.homeContent.bannerSection.setVisibility(View.VISIBLE);
                    // Each non-empty list gets a new adapter, which is then attached to the pager.
                    mainActivity.bannerViewAdapter = new BannerViewAdapter(list);
                    ViewPager2 viewPager2 = mainActivity.viewPager;
                    if (viewPager2 == null) {
                        StringUtils.throwUninitializedProperty("viewPager");
                        throw null;
                    }
                    BannerViewAdapter adapter = mainActivity.bannerViewAdapter;
                    if (adapter == null) {
                        StringUtils.throwUninitializedProperty("bannerViewAdapter");
                        throw null;
                    }
                    viewPager2.setAdapter(adapter);
                    // autoScroll is called only after the new adapter is in place on the pager.
                    mainActivity.autoScroll();
                }
                return Unit.INSTANCE;
        }
    }

    public MainActivityObserver(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }
}
