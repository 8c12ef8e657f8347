/*
 * A variant of the options overlay that keeps all of VideoPlayOptionView's behaviour and replaces
 * only its view setup. Its initViews inflates the same layout, binds the same child views to the
 * same click handler, and ends with updateOptionStates. The parent's listener, settings loading
 * and click logic therefore work unchanged.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdafen.mediaplayer.ResourceIds;

/**
 * This class keeps no fields of its own; any field added here would still be unset while initViews
 * runs from the parent constructor.
 */
public class VideoPlayOptionViewFull extends VideoPlayOptionView {

	public VideoPlayOptionViewFull(Context context) {
		super(context);
	}
	
	public VideoPlayOptionViewFull(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoPlayOptionViewFull(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Runs from the superclass constructor through dynamic dispatch, in place of the parent's
	 * initViews, which is never called, so the layout is inflated once. It must assign every
	 * protected view field, because the parent's methods use those fields without null checks.
	 */
	@Override
	public void initViews() {
      LayoutInflater linf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View vf = linf.inflate(ResourceIds.LayoutIds.view_videoplayoption, this, true);

      mBackButton = (ImageView) vf.findViewById(ResourceIds.ViewIds.option_exit);
      mSubOption = (RelativeLayout) vf.findViewById(ResourceIds.ViewIds.rl_option_sub);
      mQualOption = (RelativeLayout) vf.findViewById(ResourceIds.ViewIds.rl_option_qual);
      mSpeedOption = (RelativeLayout) vf.findViewById(ResourceIds.ViewIds.rl_option_speed);
      mSubtitleText = (TextView) vf.findViewById(ResourceIds.ViewIds.tv_option_sub_blue);
      mBottomLayout = (RelativeLayout) vf.findViewById(ResourceIds.ViewIds.rl_option_bottom);
      mSecondQual = (LinearLayout) vf.findViewById(ResourceIds.ViewIds.ll_sec_qual);
      mSecondSpeed = (LinearLayout) vf.findViewById(ResourceIds.ViewIds.ll_sec_speed);
      mQualLow = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_qual_low);
      mQualNormal = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_qual_normal);
      mQualHigh = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_qual_high);
      mQualUltraHigh = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_qual_ultra_high);
      mQualityText = (TextView) vf.findViewById(ResourceIds.ViewIds.tv_option_qual_blue);
      mSpeedOne = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_speed_1);
      mSpeedTwo = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_speed_2);
      mSpeedFour = (TextView) vf.findViewById(ResourceIds.ViewIds.sec_speed_4);
      mSpeedText = (TextView) vf.findViewById(ResourceIds.ViewIds.tv_option_speed_blue);
      mQualDown = (ImageView) vf.findViewById(ResourceIds.ViewIds.option_qual_down);
      
      mBackButton.setOnClickListener(onOptionClick);
      mSubOption.setOnClickListener(onOptionClick);
      mQualOption.setOnClickListener(onOptionClick);
      mSpeedOption.setOnClickListener(onOptionClick);
      mQualLow.setOnClickListener(onOptionClick);
      mQualNormal.setOnClickListener(onOptionClick);
      mQualHigh.setOnClickListener(onOptionClick);
      mQualUltraHigh.setOnClickListener(onOptionClick);
      mSpeedOne.setOnClickListener(onOptionClick);
      mSpeedTwo.setOnClickListener(onOptionClick);
      mSpeedFour.setOnClickListener(onOptionClick);
      mQualDown.setOnClickListener(onOptionClick);
      
      // As in the parent, mListener is still null here, so the subtitle option ends up disabled
      // and quality highlighted.
      updateOptionStates();
   }
}
