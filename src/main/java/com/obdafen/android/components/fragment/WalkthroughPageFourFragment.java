/*
 * Makes the last walkthrough page. It reveals the home image and name that are visible only on
 * this page, turns the next button into a start button, and finishes the walkthrough on its press.
 * The image colour and label follow the home chosen on the activity.
 */
package com.obdafen.android.components.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.components.WalkthroughActivity;
import com.obdafen.android.ui.CircleSwipeImageview;
import com.obdafen.common.util.AnimationBinder;

/**
 * The last walkthrough page: the chosen home unveiled, and the start of the app.
 */
public class WalkthroughPageFourFragment extends WalkthroughPageFragment {
    private CircleSwipeImageview homeImage;
    private TextView homeName;

    @Override
    protected int getTitle() {
        return R.string.wt_title_4;
    }

    @Override
    protected int getDescription() {
        return R.string.wt_description_4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base page supplies the layout, with getTitle and getDescription filling its text.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        homeImage = (CircleSwipeImageview) view.findViewById(R.id.wt_home_image);
        homeImage.setVisibility(View.VISIBLE);
        homeName = (TextView) view.findViewById(R.id.wt_home_name);
        homeName.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.wt_next)).setText(R.string.wt_start);
        return view;
    }

    /** Unveils the home chosen on the page before. */
    public void onPageEnter() {
        boolean kids = ((WalkthroughActivity) getActivity()).isKidsMode();
        // Called before onCreateView, homeImage is still null and the page is left as it is;
        // homeName is set in the same step.
        if (homeImage != null) {
            homeName.setText(kids ? R.string.btn_kids : R.string.btn_normal);
            homeImage.setColorFill(AnimationBinder.getColor(getActivity(), kids ? R.color.tab_kids_selected : R.color.accent));
        }
    }

    @Override
    protected void onNextClicked() {
        // pageListener comes from the base page and, here, ends the walkthrough instead of moving
        // to a next page.
        pageListener.onFinish();
    }
}
