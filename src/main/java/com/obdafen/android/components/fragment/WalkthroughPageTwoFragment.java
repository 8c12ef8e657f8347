package com.obdafen.android.components.fragment;

import com.obdafen.android.R;

/**
 * The second walkthrough page: live channels and lectures.
 */
public class WalkthroughPageTwoFragment extends WalkthroughPageFragment {
    @Override
    protected int getTitle() {
        return R.string.wt_title_2;
    }

    @Override
    protected int getDescription() {
        return R.string.wt_description_2;
    }
}
