/*
 * Presents a player options overlay: a top row of subtitle, quality and speed options, and a
 * bottom panel that slides in with either the quality or the speed choices. Every button shares
 * one click handler, onOptionClick, which updates the highlighting and labels here and then passes
 * the choice to the host's PlayOptionListener when one is set. loadSettings reads caption
 * availability, the quality, the offered quality levels and the speed from the listener's
 * settings, then redraws all three selections. Construction already runs updateOptionStates with
 * the default playType, so a later setPlayType changes the enabled options only when
 * updateOptionStates runs again.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdafen.mediaplayer.ResourceIds;
import com.obdafen.mediaplayer.model.CaptionItem;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import java.util.ArrayList;

public class VideoPlayOptionView extends RelativeLayout {
   
   /**
    * Callbacks to the host player; this view reads back isSubtitleEnabled and getSettings, while
    * the other methods receive the user's choices.
    */
   public static interface PlayOptionListener {
      
      void onExit();

      void onSubtitleToggled(boolean enabled);

      boolean isSubtitleEnabled();

      /**
       * Every click here passes true for report; setChangeQualityValue redraws the views without
       * calling this.
       */
      void onQualityChanged(QualityLevel qualityLevel, boolean report);

      void onSpeedChanged(PlaybackSpeed speed);
      
      /**
       * loadSettings casts the result to VodMedia, so it must return a VodMedia or null.
       */
      MediaItem getSettings();
   }

   /**
    * Used to inflate the layout, load the slide animations and read strings; initViews, or a
    * subclass override of it, assigns the protected view fields below from the constructor.
    */
   protected Context mContext;
   protected RelativeLayout mSubOption;
   protected RelativeLayout mQualOption;
   protected RelativeLayout mSpeedOption;
   protected RelativeLayout mBottomLayout;
   protected LinearLayout mSecondQual;
   protected LinearLayout mSecondSpeed;
   protected TextView mQualLow;
   protected TextView mQualNormal;
   protected TextView mQualHigh;
   protected TextView mQualUltraHigh;
   protected TextView mSpeedOne;
   protected TextView mSpeedTwo;
   protected TextView mSpeedFour;
   protected TextView mSubtitleText;
   protected TextView mQualityText;
   protected TextView mSpeedText;
   protected ImageView mBackButton;
   protected ImageView mQualDown;
   
   /**
    * Compared against MediaType.MEDIA_NEWS_STREAMING.getValue(); it keeps the int default until
    * setPlayType is called.
    */
   private int playType;
   
   private PlayOptionListener mListener;
   /**
    * Index 0 marks the selected quality or speed entry, and index 1 is the background that every
    * entry is reset to.
    */
   private int[] mOptionBackground = new int[] { ResourceIds.DrawableIds.player_btn_opt_foc, ResourceIds.DrawableIds.player_btn_opt_nor };
   /**
    * Whether the loaded media has captions, taken from VodMedia.hasCaption(); while it is false
    * the subtitle option is disabled.
    */
   private boolean mSubtitle = false;
   /**
    * These are the defaults shown until loadSettings finds settings; clicks change the views but
    * never these fields.
    */
   private QualityLevel mQuality = QualityLevel.QUALITY_NORMAL;
   /**
    * Levels the media offers; only these get a visible entry in the quality panel.
    */
   private ArrayList<CaptionItem> mQualityList;
   private PlaybackSpeed mPlayRate = PlaybackSpeed.SPEED_1;

   /**
    * Dims all three top options to 0.3 alpha and raises only v to full alpha. The subtitle option
    * goes through updateSubtitleState instead, which may leave it at 0.5 or move the highlight to
    * quality.
    */
   private void highlightOption(View v) {
      mSubOption.setAlpha(0.3f);
      mQualOption.setAlpha(0.3f);
      mSpeedOption.setAlpha(0.3f);
      if (v == mSubOption) {
         updateSubtitleState(v);
      } else {
         v.setAlpha(1f);
      }
   }

   public VideoPlayOptionView(Context context) {
      super(context);
      this.mContext = context;
      // initViews is overridable and runs here, before any subclass constructor body or subclass
      // field initializer.
      initViews();
   }

   public VideoPlayOptionView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.mContext = context;
      initViews();
   }

   public VideoPlayOptionView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.mContext = context;
      initViews();
   }
   
   public void setActionListener(PlayOptionListener listener) {
      this.mListener = listener;
   }
   
   /**
    * Only redraws the quality marker and label; it neither stores the level nor notifies the
    * listener.
    */
   public void setChangeQualityValue(QualityLevel quality) {
      updateQualityViews(quality);
   }

   /**
    * Inflates the options layout into this view, caches each child view the handlers use, and
    * routes all twelve clickable views to onOptionClick.
    */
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
      
      // At this point mListener is null and mSubtitle is false, so every path ends with the
      // subtitle option disabled and quality highlighted.
      updateOptionStates();
   }
   
   /**
    * Subtitle and speed stay usable only for media that is not news streaming, on API 18
    * (JELLY_BEAN_MR2) or newer; otherwise both are disabled and quality is highlighted.
    */
   public void updateOptionStates() {
      boolean usable = (playType != MediaType.MEDIA_NEWS_STREAMING.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
      if (usable) {
         mSubOption.setEnabled(true);
         mSpeedOption.setEnabled(true);
         highlightOption(mSubOption);
      } else {
         mSubOption.setEnabled(false);
         mSpeedOption.setEnabled(false);
         highlightOption(mQualOption);
      }
   }
   
   /**
    * Reads settings through the listener; with no listener, or null settings, the previous values
    * are kept and only redrawn.
    */
   public void loadSettings() {
      VodMedia cnf = null;
      if(mListener != null) {
         cnf = (VodMedia)mListener.getSettings();
      }
      if (cnf != null) {
         mSubtitle = cnf.hasCaption();
         mQuality = cnf.getQuality();
         mQualityList = cnf.getQualityList();
         mPlayRate = cnf.getSpeed();
      }
      refreshSelections();
   }

   /**
    * Starts the slide-up only from GONE, so switching between the quality and speed panels while
    * the panel is open swaps the content without replaying the animation.
    */
   private void showBottomPanel() {
      if (mBottomLayout.getVisibility() == View.GONE) {
         Animation slideIn = AnimationUtils.loadAnimation(mContext, ResourceIds.AnimIds.slideup);
         mBottomLayout.startAnimation(slideIn);
         mBottomLayout.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Animates only from VISIBLE; an INVISIBLE panel is left as it is.
    */
   private void hideBottomPanel() {
      if (mBottomLayout.getVisibility() == View.VISIBLE) {
         Animation slideOut = AnimationUtils.loadAnimation(mContext, ResourceIds.AnimIds.slidedown);
         mBottomLayout.startAnimation(slideOut);
         mBottomLayout.setVisibility(View.GONE);
      }
   }

   /**
    * Dispatches by view id, so any view given this listener must carry one of the ids below; an
    * unmatched id does nothing.
    */
   View.OnClickListener onOptionClick = new OnClickListener() {

      @Override
      public void onClick(View v) {
         if (v.getId() == ResourceIds.ViewIds.option_exit) {
            if (mListener == null) {
               return;
            }
            mListener.onExit();
         } else if (v.getId() == ResourceIds.ViewIds.rl_option_sub) {
            // Hides the panel directly, without the slide-down animation.
            mBottomLayout.setVisibility(View.GONE);
            if (mListener == null) {
               highlightOption(mSubOption);
               return;
            }
            // The new state is the inverse of what the listener reports, not of a field here; the
            // highlight afterwards reads it again, so the on or off label follows what the host
            // actually applied.
            boolean currentState = mListener.isSubtitleEnabled();
            mListener.onSubtitleToggled(!currentState);
            highlightOption(mSubOption);
         } else if (v.getId() == ResourceIds.ViewIds.rl_option_qual) {
            highlightOption(mQualOption);
            mSecondQual.setVisibility(View.VISIBLE);
            mSecondSpeed.setVisibility(View.GONE);
            showBottomPanel();
         } else if (v.getId() == ResourceIds.ViewIds.rl_option_speed) {
            highlightOption(mSpeedOption);
            mSecondQual.setVisibility(View.GONE);
            mSecondSpeed.setVisibility(View.VISIBLE);
            showBottomPanel();
         } else if (v.getId() == ResourceIds.ViewIds.sec_qual_low) {
            // The views update before the listener check, so the marker moves even when no
            // listener is set.
            updateQualityViews(QualityLevel.QUALITY_LOW);
            if (mListener == null) {
               return;
            }
            mListener.onQualityChanged(QualityLevel.QUALITY_LOW, true);
         } else if (v.getId() == ResourceIds.ViewIds.sec_qual_normal) {
            updateQualityViews(QualityLevel.QUALITY_NORMAL);
            if (mListener == null) {
               return;
            }
            mListener.onQualityChanged(QualityLevel.QUALITY_NORMAL, true);
         } else if (v.getId() == ResourceIds.ViewIds.sec_qual_high) {
            updateQualityViews(QualityLevel.QUALITY_HIGH);
            if (mListener == null) {
               return;
            }
            mListener.onQualityChanged(QualityLevel.QUALITY_HIGH, true);
         } else if (v.getId() == ResourceIds.ViewIds.sec_qual_ultra_high) {
            updateQualityViews(QualityLevel.QUALITY_ULTRA_HIGH);
            if (mListener == null) {
               return;
            }
            mListener.onQualityChanged(QualityLevel.QUALITY_ULTRA_HIGH, true);
         } else if (v.getId() == ResourceIds.ViewIds.sec_speed_1) {
            updateSpeedViews(PlaybackSpeed.SPEED_1);
            if (mListener == null) {
               return;
            }
            mListener.onSpeedChanged(PlaybackSpeed.SPEED_1);
         } else if (v.getId() == ResourceIds.ViewIds.sec_speed_2) {
            updateSpeedViews(PlaybackSpeed.SPEED_2);
            if (mListener == null) {
               return;
            }
            mListener.onSpeedChanged(PlaybackSpeed.SPEED_2);
         } else if (v.getId() == ResourceIds.ViewIds.sec_speed_4) {
            updateSpeedViews(PlaybackSpeed.SPEED_4);
            if (mListener == null) {
               return;
            }
            mListener.onSpeedChanged(PlaybackSpeed.SPEED_4);
         } else if (v.getId() == ResourceIds.ViewIds.option_qual_down) {
            hideBottomPanel();
         }
      }
   };
   
   /**
    * Redraws subtitle, quality and speed from the fields that loadSettings fills.
    */
   private void refreshSelections() {
      updateSubtitleState(mSubOption);
      updateQualityViews(mQuality);
      updateSpeedViews(mPlayRate);
   }
   
   /**
    * Skips news-streaming media and leaves the alpha the caller set. With captions, v gets full
    * alpha and the on label if the listener reports subtitles enabled, otherwise 0.5 alpha and the
    * off label (always off with no listener). Without captions the option is disabled and the
    * highlight moves to quality.
    */
   private void updateSubtitleState(View v) {
      if (playType == MediaType.MEDIA_NEWS_STREAMING.getValue()) {
         return;
      }
      if (mSubtitle) {
         boolean isSubVisible = false;
         if (mListener != null) {
            isSubVisible = mListener.isSubtitleEnabled();
         }
         mSubOption.setEnabled(true);
         if (isSubVisible) {
            v.setAlpha(1f);
            mSubtitleText.setText(mContext.getString(ResourceIds.StringIds.video_subtitle_on));
         } else {
            v.setAlpha(0.5f);
            mSubtitleText.setText(mContext.getString(ResourceIds.StringIds.video_subtitle_off));
         }
      } else {
         mSubOption.setEnabled(false);
         highlightOption(mQualOption);
      }
   }

   /**
    * Marks the current quality and shows only the levels listed in mQualityList. The visible set
    * does not depend on which level is selected.
    */
   private void updateQualityViews(QualityLevel quality) {
      // Resets all four entries to the unselected background before marking one; a level that
      // matches no branch leaves every entry unselected and the label unchanged.
      mQualLow.setBackgroundResource(mOptionBackground[1]);
      mQualNormal.setBackgroundResource(mOptionBackground[1]);
      mQualHigh.setBackgroundResource(mOptionBackground[1]);
      mQualUltraHigh.setBackgroundResource(mOptionBackground[1]);

      if (quality == QualityLevel.QUALITY_LOW) {
         mQualityText.setText(ResourceIds.StringIds.video_qual_low);
         mQualLow.setBackgroundResource(mOptionBackground[0]);
      } else if (quality == QualityLevel.QUALITY_NORMAL) {
         mQualityText.setText(ResourceIds.StringIds.video_qual_normal);
         mQualNormal.setBackgroundResource(mOptionBackground[0]);
      } else if (quality == QualityLevel.QUALITY_HIGH) {
         mQualityText.setText(ResourceIds.StringIds.video_qual_high);
         mQualHigh.setBackgroundResource(mOptionBackground[0]);
      } else if (quality == QualityLevel.QUALITY_ULTRA_HIGH) {
         mQualityText.setText(ResourceIds.StringIds.video_qual_ultra_high);
         mQualUltraHigh.setBackgroundResource(mOptionBackground[0]);
      }
      
      // Hide all quality options, then show only the available ones
      mQualLow.setVisibility(View.GONE);
      mQualNormal.setVisibility(View.GONE);
      mQualHigh.setVisibility(View.GONE);
      mQualUltraHigh.setVisibility(View.GONE);
      // For example, a list holding LOW and HIGH entries shows only those two, and duplicates are
      // harmless; an empty or null list leaves all four hidden, including the selected one.
      if (mQualityList != null && mQualityList.size() > 0) {
         for (int i = 0; i < mQualityList.size(); i++) {
            QualityLevel lvl = mQualityList.get(i).getQuality();
            if (lvl == QualityLevel.QUALITY_LOW) {
               mQualLow.setVisibility(View.VISIBLE);
            } else if (lvl == QualityLevel.QUALITY_NORMAL) {
               mQualNormal.setVisibility(View.VISIBLE);
            } else if (lvl == QualityLevel.QUALITY_HIGH) {
               mQualHigh.setVisibility(View.VISIBLE);
            } else if (lvl == QualityLevel.QUALITY_ULTRA_HIGH) {
               mQualUltraHigh.setVisibility(View.VISIBLE);
            }
         }
      }

   }

   /**
    * Follows the same pattern as updateQualityViews for the three speeds, but every speed entry
    * stays visible; an unmatched speed leaves none marked and the label unchanged.
    */
   private void updateSpeedViews(PlaybackSpeed speed) {
      mSpeedOne.setBackgroundResource(mOptionBackground[1]);
      mSpeedTwo.setBackgroundResource(mOptionBackground[1]);
      mSpeedFour.setBackgroundResource(mOptionBackground[1]);

      if (speed == PlaybackSpeed.SPEED_1) {
         mSpeedText.setText(ResourceIds.StringIds.video_speed_1);
         mSpeedOne.setBackgroundResource(mOptionBackground[0]);
      } else if (speed == PlaybackSpeed.SPEED_2) {
         mSpeedText.setText(ResourceIds.StringIds.video_speed_2);
         mSpeedTwo.setBackgroundResource(mOptionBackground[0]);
      } else if (speed == PlaybackSpeed.SPEED_4) {
         mSpeedText.setText(ResourceIds.StringIds.video_speed_3);
         mSpeedFour.setBackgroundResource(mOptionBackground[0]);
      }
   }

   /**
    * Only stores the type; updateOptionStates must run afterwards for it to change which options
    * are enabled.
    */
   public void setPlayType(int playType) {
      this.playType = playType;
   }
}
