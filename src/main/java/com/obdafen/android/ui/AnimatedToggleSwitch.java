/*
 * Shows a two-way switch between two options, with labels loaded from string resources, and slides
 * an image across it when tapped. A click flips the selected flag, tells the ToggleActionListener
 * the new value and starts a slide animation; further clicks are ignored until the animation ends.
 * When the slide finishes, updateVisibility swaps which image and which label styles show.
 * setSelectedView sets the state directly, without animation or callbacks.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdafen.android.R;
import com.obdafen.android.listener.ToggleActionListener;

public class AnimatedToggleSwitch extends FrameLayout {

    private Context context = null;
    private RelativeLayout container = null;
    private ImageView leftImage = null;
    private ImageView rightImage = null;
    private NotoDemilightTextView leftNormalText = null;
    private NotoMediumTextView leftSelectedText = null;
    private NotoDemilightTextView rightNormalText = null;
    private NotoMediumTextView rightSelectedText = null;

    private boolean selected = false;
    /**
     * Set on click and cleared only in onAnimationEnd, so taps during the 400 ms slide are
     * dropped.
     */
    private boolean animating = false;

    private ToggleActionListener userActionListener = null;


    public AnimatedToggleSwitch(Context context) {
        super(context);
        initView(context);
    }

    public AnimatedToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AnimatedToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_animated_toggle_switch, this, true);

        container               = (RelativeLayout)findViewById(R.id.layout_toggle_switch);
        leftImage               = (ImageView)               findViewById(R.id.iv_switch_img_left);
        rightImage              = (ImageView)               findViewById(R.id.iv_switch_img_right);
        leftNormalText          = (NotoDemilightTextView)   findViewById(R.id.tv_switch_text_left_normal);
        leftSelectedText        = (NotoMediumTextView)      findViewById(R.id.tv_switch_text_left_selected);
        rightNormalText         = (NotoDemilightTextView)   findViewById(R.id.tv_switch_text_right_normal);
        rightSelectedText       = (NotoMediumTextView)      findViewById(R.id.tv_switch_text_right_selected);

        leftNormalText.setText(this.context.getString(R.string.btn_normal));
        leftSelectedText.setText(this.context.getString(R.string.btn_normal));
        rightNormalText.setText(this.context.getString(R.string.btn_kids));
        rightSelectedText.setText(this.context.getString(R.string.btn_kids));


        container.setOnClickListener(clickListener);

        updateVisibility();
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animating) {
                return;
            }

            animating = true;

            if (userActionListener != null) {
                // 현재 선택되어 있는 상태의 반대 결과 반환
                userActionListener.onToggleClicked(!selected);
            }

            animateSwitch();

            // 현재 선택되어 있는 상태를 반대로 적용
            selected = !selected;
        }
    };

    public void setUserActionListener(ToggleActionListener listener) {
        userActionListener = listener;
    }

    public void setSelectedView(boolean isSelected) {
        // Changes only what is visible; no listener call is made, and a slide that is already
        // running is not checked.
        selected = isSelected;

        updateVisibility();
    }

    private void updateVisibility() {
        // Unselected shows the left image, the left label in its selected style and the right
        // label in its normal style; selected shows the reverse.
        int leftVisibility          = selected ? View.INVISIBLE : View.VISIBLE;
        int rightVisibility         = selected ? View.VISIBLE   : View.INVISIBLE;

        leftImage.setVisibility(leftVisibility);
        leftSelectedText.setVisibility(leftVisibility);
        rightNormalText.setVisibility(leftVisibility);

        rightImage.setVisibility(rightVisibility);
        leftNormalText.setVisibility(rightVisibility);
        rightSelectedText.setVisibility(rightVisibility);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (userActionListener != null) {
                // This fires once the first animation frame is drawn, after onClick has already
                // flipped selected, so it reports the new state.
                userActionListener.onToggleAnimationStart(selected);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Because fill-after is off, the moved image snaps back to its start; this swap then
            // hides it and shows the other image, which already sits at the end position.
            updateVisibility();

            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    private void animateSwitch() {
        // Called before selected is flipped, so it moves whichever image is currently showing.
        ImageView view = selected ? rightImage : leftImage;

        // Moving toward the right uses rightImage's x as the distance: with rightImage at x 120,
        // the left image slides 120 px right, and the right image slides 120 px left when going
        // back.
        float x = selected ? -rightImage.getX() : rightImage.getX();
        float y = 0; // TranslateAnimation takes deltas: the image keeps its height

        TranslateAnimation anim = new TranslateAnimation(0, x, y, y);

        anim.setFillAfter(false);
        anim.setDuration(400);

        anim.setAnimationListener(animationListener);

        view.startAnimation(anim);
    }

}
