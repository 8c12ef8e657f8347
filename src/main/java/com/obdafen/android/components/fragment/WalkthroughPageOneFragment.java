package com.obdafen.android.components.fragment;

import com.obdafen.android.R;

/**
 * The first walkthrough page: what the app offers.
 */
public class WalkthroughPageOneFragment extends WalkthroughPageFragment {
    @Override
    protected int getTitle() {
        return R.string.wt_title_1;
    }

    @Override
    protected int getDescription() {
        return R.string.wt_description_1;
    }
}
