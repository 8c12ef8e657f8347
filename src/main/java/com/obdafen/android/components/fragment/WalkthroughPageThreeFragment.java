/*
 * Third walkthrough page, which adds the normal/kids toggle to the base page and keeps the choice
 * in the hosting WalkthroughActivity rather than in the fragment. A click on the toggle writes the
 * choice there, onPageEnter reads it back into the toggle, and resetPage sets normal in both
 * places. The casts of getActivity require the page to be hosted by WalkthroughActivity.
 */
package com.obdafen.android.components.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdafen.android.R;
import com.obdafen.android.components.WalkthroughActivity;
import com.obdafen.android.listener.ToggleActionListener;
import com.obdafen.android.ui.AnimatedToggleSwitch;

/**
 * The third walkthrough page: the choice of the normal or the kids home.
 */
public class WalkthroughPageThreeFragment extends WalkthroughPageFragment {
    private AnimatedToggleSwitch toggle;

    @Override
    protected int getTitle() {
        return R.string.wt_title_3;
    }

    @Override
    protected int getDescription() {
        return R.string.wt_description_3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toggle is part of the shared page layout, and only this page makes it visible.
        toggle = (AnimatedToggleSwitch) view.findViewById(R.id.wt_home_toggle);
        toggle.setVisibility(View.VISIBLE);
        toggle.setUserActionListener(new ToggleActionListener() {
            @Override
            public void onToggleClicked(boolean kids) {
                ((WalkthroughActivity) getActivity()).setKidsMode(kids);
            }

            @Override
            public void onToggleAnimationStart(boolean kids) {
            }
        });
        return view;
    }

    /** Shows the home chosen so far. */
    public void onPageEnter() {
        if (toggle != null) {
            toggle.setSelectedView(((WalkthroughActivity) getActivity()).isKidsMode());
        }
    }

    /** Back to the normal home. */
    public void resetPage() {
        ((WalkthroughActivity) getActivity()).setKidsMode(false);
        // Before onCreateView has run, toggle is null, so only the activity's mode is reset.
        if (toggle != null) {
            toggle.setSelectedView(false);
        }
    }
}
