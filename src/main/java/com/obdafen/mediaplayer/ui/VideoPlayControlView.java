/*
 * Drives the on-screen controls of a video player: a top bar, a body overlay with play, pause,
 * bookmark and quality buttons, and a bottom bar with time texts, a seek bar, a lock button and a
 * size button. The owner feeds playback state in through updateLiveInfo, updateMediaInfo and the
 * *WithType methods; these store the play type and update texts, seek bar range and visibility.
 * The refresh and visibility methods then read that play type, together with the locked and
 * fullScreen flags, to pick which views show. User touches and seek bar drags go back out through
 * PlayControlListener. Bookmark positions live in a BookmarkManager that shares the bookmark
 * buttons and the seek bar with this view.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdafen.mediaplayer.ResourceIds.DrawableIds;
import com.obdafen.mediaplayer.ResourceIds.LayoutIds;
import com.obdafen.mediaplayer.ResourceIds.ViewIds;
import com.obdafen.mediaplayer.model.CaptionItem;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.ui.util.PlayerUtils;

import java.util.ArrayList;

/**
 * VideoPlayControlView is a media player controller.
 * 
 */

public class VideoPlayControlView extends RelativeLayout {
	
	/**
	 * Video play control listener
	 */
	public interface PlayControlListener {		
		// Touched bookmark button on top bar
		public void onBookmarkClicked(boolean bookmarked, long time);
		
		// Touched option button on top bar
		public void onOptionClicked();
		
		// Touched channel list button on top bar
		public void onChannelClicked();
		
		// Touched back button on top bar
		public void onBackClicked();
		
		// Touched play button on body view overlay
		public void onPlayClicked();
		
		// Touched pause button on body view overlay
		public void onPauseClicked();
		
		// Touched bookmark back button on body view overlay
		public void onBookmarkBackClicked();
		
		// Touched bookmark forward button on body view overlay
		public void onBookmarkForwardClicked();
		
		/**
		 * Return playing media item
		 * 
		 * @return
		 */
		public MediaItem getMediaItem();

		/**
		 * Switch play screen type
		 * 
		 * @param fullScreen
		 *            Full screen true or false
		 */
		public void onScreenSizeChanged(boolean fullScreen);

		// Start tracking seek bar
		public void onStartTracking(long progress);

		// Stop tracking seek bar
		public void onStopTracking(long progress);

		// Specific time of seek bar
		public void onSeek(long time);

		// Lock is on or off
		public void onLockChanged(boolean locked);

		// Switch quality mode
		public void onQualityChanged(QualityLevel quality, boolean report);
	}

	/**
	 * Protected views and the bookmark manager, so subclasses can reach them; they are filled in
	 * by the bind methods during initialize.
	 */
	protected ImageView bookmarkButton;
	protected ImageView bookmarkBackButton;
	protected ImageView bookmarkForwardButton;
	protected SeekBar seekBar;
	protected BookmarkManager bookmarkManager;
	protected RelativeLayout bookmarkBottomLayout;
	protected Context context;
	
	private View overlayTop;
	private View overlayBody;
	private View overlayBottom;
	private ImageView backButton;
	private TextView titleText;
	private LinearLayout channelLayout;
	private LinearLayout rightLayout;
	private ImageView optionButton;
	private LinearLayout sampleLayout;
	private RelativeLayout playLayout;
	private LinearLayout pauseLayout;
	private ImageView playButton;
	private ImageView pauseButton;
	private TextView playtimeLabel;
	private RelativeLayout bodyBottomLayout;
	private ImageView sizeButton;
	private TextView qualityLowView;
	private TextView qualityNormalView;
	private TextView qualityHighView;
	private TextView qualityUltraHighView;
	private TextView playTimeText;
	private TextView endTimeText;
	private ImageView lockButton;
	private ImageView sizeBottomButton;
	private ImageView progressDot;
	private TextView unlockText;
	/**
	 * Receives every click and seek event; the click and seek handlers call it without a null
	 * check, so it must be set before the user can touch the controls.
	 */
	private PlayControlListener actionListener;
	
	private boolean mediaLocked = false;
	/**
	 * Lock state as known to this view; the lock button does not change it, only setLockValue (via
	 * applyLock) does.
	 */
	private boolean locked = false;
	/**
	 * Flipped by both size buttons in the click handler, before the new value is reported to the
	 * listener.
	 */
	private boolean fullScreen = false;
	private int defaultMax = 100;
	/**
	 * Index 0 marks the selected quality button and index 1 every other one; see highlightQuality.
	 */
	private int[] qualityBackgrounds = new int[] {
			DrawableIds.player_btn_opt_foc,
			DrawableIds.player_btn_opt_nor
	};
	
	/**
	 * Compared against MediaType values by all refresh methods; the update methods set it, so call
	 * setPlayType or an update method before refreshing.
	 */
	private int playType;

	/**
	 * Last known seek position, -1 until the seek bar reports progress or setSeekbarProgress runs;
	 * used as the time of a new bookmark.
	 */
	public long curProgressTime = -1;

	/**
	 * Each constructor stores the context before initialize, because inflation and drawable
	 * loading read this.context.
	 */
	public VideoPlayControlView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public VideoPlayControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public VideoPlayControlView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}


	/**
	 * The listener is not cleared or replaced elsewhere in this view.
	 */
	public void setActionListener(PlayControlListener listener) {
		actionListener = listener;
	}
		
	/**
	 * Only changes the highlight; it does not report the change to the listener, unlike a touch on
	 * a quality button.
	 */
	public void setChangeQualityValue(QualityLevel qualityLevel) {
		highlightQuality(qualityLevel);
	}

	/**
	 * Initialize view
	 */
	public void initialize() {
		// Inflates the layout into this view itself (attachToRoot true), so the bind methods
		// search the children just added.
		View view = ((LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutIds.view_videoplay_item, this, true);
		bindTopView(view);
		bindBodyView(view);
		bindBottomView(view);
		applyInitialState();
		
		// Created last because it needs the bookmark buttons, bottom layout and seek bar found by
		// the bind methods.
		bookmarkManager = new BookmarkManager(context, bookmarkButton,
				bookmarkBackButton, bookmarkForwardButton, bookmarkBottomLayout, seekBar);
	}

	public void applyInitialState() {
		showBasicControls();
	}
	
	/**
	 * Used when live media is playing: top bar with bookmark handling, pause button shown, and the
	 * bottom bar shown unless locked.
	 */
	public void showAllControls() {
		refreshTopBar();
		showPauseState();
		showBottomBar();
	}

	/**
	 * Used at start and when media is not playing: play button shown, top bar without bookmark
	 * handling, and the bottom bar shown only for on-air play.
	 */
	public void showBasicControls() {
		refreshTopBarLayout();
		refreshBodyVisibility();
		refreshBottomBarOnAir();
	}

	/**
	 * Only the true case shows views; passing false shows the body play time label and leaves
	 * bookmark and bottom bar views as they are.
	 */
	public void applyFullScreen(boolean fullScreen) {
		setBookmarkVisibility(fullScreen);
		setBodyBottomVisibility(fullScreen);
		setBottomBarVisibility(fullScreen);
	}
	
	/**
	 * The flag is stored first, then the top and body overlays are hidden when locked, then the
	 * bottom bar children are switched.
	 */
	public void applyLock(boolean isLocked) {
		setLockValue(isLocked);
		setTopOverlayVisibility(isLocked);
		setBodyOverlayVisibility(isLocked);
		applyLockState(isLocked);
	}

	/**
	 * Bind top view
	 * 
	 * @param view
	 */
	public void bindTopView(View view) {
		// The top views are optional in the layout; each listener is attached only when its view
		// exists.
		overlayTop = view.findViewById(ViewIds.videooverlay_top);
		backButton = (ImageView) view.findViewById(ViewIds.topview_back);
		titleText = (TextView) view.findViewById(ViewIds.topview_title);
		channelLayout = (LinearLayout) view.findViewById(ViewIds.topview_channel);
		rightLayout = (LinearLayout) view.findViewById(ViewIds.topview_right);
		bookmarkButton = (ImageView) view.findViewById(ViewIds.topview_bookmark);
		optionButton = (ImageView) view.findViewById(ViewIds.topview_option);
		sampleLayout = (LinearLayout) view.findViewById(ViewIds.topview_sample);		

		if (bookmarkButton != null)
			bookmarkButton.setOnClickListener(buttonClickListener);
		if (optionButton != null)
			optionButton.setOnClickListener(buttonClickListener);
		if (backButton != null)
			backButton.setOnClickListener(buttonClickListener);
		if (channelLayout != null)
			channelLayout.setOnClickListener(buttonClickListener);
	}

	/**
	 * Bind body view
	 * 
	 * @param view
	 */
	public void bindBodyView(View view) {
		// Play and pause buttons and the four quality views are used without null checks here and
		// later, so the layout must contain them.
		overlayBody = view.findViewById(ViewIds.videooverlay_body);
		playLayout = (RelativeLayout) view.findViewById(ViewIds.bodyview_play);
		playButton = (ImageView) view.findViewById(ViewIds.playview_play);
		pauseLayout = (LinearLayout) view.findViewById(ViewIds.bodyview_pause);
		pauseButton = (ImageView) view.findViewById(ViewIds.playview_pause);
		playtimeLabel = (TextView) view.findViewById(ViewIds.playview_playtime);
		bookmarkBackButton = (ImageView) view
				.findViewById(ViewIds.playview_bookmark_back);
		bookmarkForwardButton = (ImageView) view
				.findViewById(ViewIds.playview_bookmark_forward);
		bodyBottomLayout = (RelativeLayout) view
				.findViewById(ViewIds.rl_bodyview_bottom);
		qualityLowView = (TextView) view.findViewById(ViewIds.body_sec_qual_low);
		qualityNormalView = (TextView) view
				.findViewById(ViewIds.body_sec_qual_normal);
		qualityHighView = (TextView) view.findViewById(ViewIds.body_sec_qual_high);
		qualityUltraHighView = (TextView) view
				.findViewById(ViewIds.body_sec_qual_ultra_high);
		
		// The size button is optional; it gets a listener only when present.
		if (view.findViewById(ViewIds.playview_size) != null) {
			sizeButton = (ImageView) view.findViewById(ViewIds.playview_size);
			sizeButton.setOnClickListener(buttonClickListener);
		}		

		playButton.setOnClickListener(buttonClickListener);
		pauseButton.setOnClickListener(buttonClickListener);
		if (bookmarkBackButton != null)
			bookmarkBackButton.setOnClickListener(buttonClickListener);

		if (bookmarkForwardButton != null)
			bookmarkForwardButton.setOnClickListener(buttonClickListener);

		qualityLowView.setOnClickListener(buttonClickListener);
		qualityNormalView.setOnClickListener(buttonClickListener);
		qualityHighView.setOnClickListener(buttonClickListener);
		qualityUltraHighView.setOnClickListener(buttonClickListener);
	}

	/**
	 * Bind bottom view
	 * 
	 * @param view
	 */
	public void bindBottomView(View view) {
		overlayBottom = view.findViewById(ViewIds.videooverlay_bottom);
		// The bottom bar starts hidden; it is shown by showBottomBar, setBottomBarVisibility,
		// refreshBottomBarOnAir or the MEDIA_PLAYED event.
		overlayBottom.setVisibility(View.GONE);
		playTimeText = (TextView) view
				.findViewById(ViewIds.playview_play_time_text);
		seekBar = (SeekBar) view.findViewById(ViewIds.playview_seekbar);
		endTimeText = (TextView) view.findViewById(ViewIds.playview_end_time_text);
		unlockText = (TextView) view.findViewById(ViewIds.playview_unlock_text);
		bookmarkBottomLayout = (RelativeLayout) view
				.findViewById(ViewIds.playview_bookmark_bottom);
		lockButton = (ImageView) view.findViewById(ViewIds.playview_lock);
		sizeBottomButton = (ImageView) view.findViewById(ViewIds.playview_size_bottom);
		progressDot = (ImageView) view.findViewById(ViewIds.iv_progress_dot);
		
		// When the bottom size button exists, the unlock text is looked up again and its font
		// padding removed.
		if (view.findViewById(ViewIds.playview_size_bottom) != null) {
			unlockText = (TextView) view.findViewById(ViewIds.playview_unlock_text);
			unlockText.setIncludeFontPadding(false);
		}
		
		// During construction locked is still false, so this sets the lock image, hides the unlock
		// text and shows the size button; unlockText and sizeBottomButton must exist whenever
		// lockButton does.
		if (lockButton != null)
		{
			if (locked) {
				lockButton.setImageResource(DrawableIds.selector_player_btn_unlock);
				unlockText.setVisibility(View.VISIBLE);
				sizeBottomButton.setVisibility(View.GONE);
			}
			else {
				lockButton.setImageResource(DrawableIds.selector_player_btn_lock);
				unlockText.setVisibility(View.GONE);
				sizeBottomButton.setVisibility(View.VISIBLE);
			}
				
			lockButton.setOnClickListener(buttonClickListener);
		}
		
		if (sizeBottomButton != null) {
			sizeBottomButton.setOnClickListener(buttonClickListener);
		}

		if (seekBar != null)
			seekBar.setOnSeekBarChangeListener(seekBarListener);

		// Rebinding always leaves the view unlocked and not full screen.
		locked = false;
		setFullScreenValue(false);
	}

	/**
	 * Same split as refreshTopBarLayout, plus the bookmark button for non-live play when bookmarks
	 * are enabled, except for news streaming.
	 */
	public void refreshTopBar() {
		if (this.playType == MediaType.MEDIA_ON_AIR.getValue()) {
			if (channelLayout != null) {
				channelLayout.setVisibility(View.VISIBLE);
			}

			if (rightLayout != null) {
				rightLayout.setVisibility(View.GONE);
			}
		} else {
			if (channelLayout != null) {
				channelLayout.setVisibility(View.GONE);
			}

			if (rightLayout != null) {
				rightLayout.setVisibility(View.VISIBLE);
			}

			if (optionButton != null) {
				optionButton.setVisibility(View.VISIBLE);
			}
			// The bookmark button is only ever shown here; nothing in this branch hides it when
			// the checks fail.
			if (PlayerUtils.isBookmarkEnabled()) {
				if (this.playType != MediaType.MEDIA_NEWS_STREAMING
						.getValue()) {
					if (bookmarkButton != null) {
						bookmarkButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Shows the pause control in place of play and the bookmark row in place of the body bottom
	 * (quality) area and size button.
	 */
	public void showPauseState() {
		playLayout.setVisibility(View.GONE);
		pauseLayout.setVisibility(View.VISIBLE);
		if (bodyBottomLayout != null) {
			bodyBottomLayout.setVisibility(View.GONE);
		}
		if (sizeButton != null) {
			sizeButton.setVisibility(View.GONE);
		}
		if (bookmarkBottomLayout != null) {
			bookmarkBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showBottomBar() {
		overlayBottom.setVisibility(View.VISIBLE);
		// When locked the bar itself becomes visible but its children keep whatever visibility
		// applyLockState gave them.
		if (!locked) {

			if (unlockText != null) {
				unlockText.setVisibility(View.GONE);
			}

			if (sizeBottomButton != null) {
				sizeBottomButton.setVisibility(View.VISIBLE);
			}

			if (playTimeText != null) {
				playTimeText.setVisibility(View.VISIBLE);
			}

			if (seekBar != null) {
				seekBar.setVisibility(View.VISIBLE);
			}

			if (endTimeText != null) {
				endTimeText.setVisibility(View.VISIBLE);
			}

			if (lockButton != null) {
				lockButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void refreshTopBarLayout() {
		if (this.playType == MediaType.MEDIA_ON_AIR.getValue()) {
			if (channelLayout != null) {
				channelLayout.setVisibility(View.VISIBLE);
			}

			if (rightLayout != null) {
				rightLayout.setVisibility(View.GONE);
			}
		} else {
			if (channelLayout != null) {
				channelLayout.setVisibility(View.GONE);
			}

			if (rightLayout != null) {
				rightLayout.setVisibility(View.VISIBLE);
			}

			if (optionButton != null) {
				optionButton.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	/**
	 * Always resets to the play button with no play time label, then trims by play type: on-air
	 * hides the body bottom and size button; news streaming hides the high and ultra-high quality
	 * buttons.
	 */
	public void refreshBodyVisibility() {
		playLayout.setVisibility(View.VISIBLE);
		pauseLayout.setVisibility(View.GONE);
		playtimeLabel.setVisibility(View.GONE);

		if (this.playType == MediaType.MEDIA_ON_AIR.getValue()) {
			if (bodyBottomLayout != null) {
				bodyBottomLayout.setVisibility(View.GONE);
			}
			if (sizeButton != null) {
				sizeButton.setVisibility(View.GONE);
			}
		} else if (this.playType == MediaType.MEDIA_NEWS_STREAMING.getValue()) {
			qualityHighView.setVisibility(View.GONE);
			qualityUltraHighView.setVisibility(View.GONE);
		}
	}
	
	public void refreshBottomBarOnAir() {
		if (this.playType == MediaType.MEDIA_ON_AIR.getValue()) {
			overlayBottom.setVisibility(View.VISIBLE);
			if (sizeBottomButton != null) {
				sizeBottomButton.setVisibility(View.VISIBLE);
			}

			if (playTimeText != null) {
				playTimeText.setVisibility(View.VISIBLE);
			}

			if (seekBar != null) {
				seekBar.setVisibility(View.VISIBLE);
				// Live play shows the seek bar only as a progress display; disabling it stops the
				// user from dragging it.
				seekBar.setEnabled(false);
			}

			if (endTimeText != null) {
				endTimeText.setVisibility(View.VISIBLE);
			}

			if (lockButton != null) {
				lockButton.setVisibility(View.VISIBLE);
			}
		}
	}
    
	public void setBookmarkVisibility(boolean flag) {
		// All four conditions must hold: true flag, not on-air, bookmarks enabled, not news
		// streaming.
		if (flag) {
			if (this.playType != MediaType.MEDIA_ON_AIR.getValue()) {
				if (PlayerUtils.isBookmarkEnabled()) {
					if (this.playType != MediaType.MEDIA_NEWS_STREAMING
							.getValue()) {
						if (bookmarkButton != null) {
							bookmarkButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	public void setBodyBottomVisibility(boolean flag) {
		if (flag) {
			if (bodyBottomLayout != null) {
				bodyBottomLayout.setVisibility(View.GONE);
			}
			
			if (sizeButton != null) {
				sizeButton.setVisibility(View.GONE);
			}
			
			if (playtimeLabel != null) {
				playtimeLabel.setVisibility(View.GONE);
			}
		} else {			
			if (playtimeLabel != null) {
				playtimeLabel.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	public void setBottomBarVisibility(boolean flag) {	
		// A false flag leaves the bottom bar and its children unchanged.
		if (flag) {
			overlayBottom.setVisibility(View.VISIBLE);
			
			if (unlockText != null) {
				unlockText.setVisibility(View.GONE);
			}

			if (sizeBottomButton != null) {
				sizeBottomButton.setVisibility(View.VISIBLE);
			}

			if (playTimeText != null) {
				playTimeText.setVisibility(View.VISIBLE);
			}

			if (seekBar != null) {
				seekBar.setVisibility(View.VISIBLE);
			}

			if (endTimeText != null) {
				endTimeText.setVisibility(View.VISIBLE);
			}

			if (lockButton != null) {
				lockButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * True means locked, which hides the top overlay.
	 */
	public void setTopOverlayVisibility(boolean lockValue)	{
		if (lockValue) {
			overlayTop.setVisibility(View.GONE);				
		} else {
			overlayTop.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True means locked, which hides the body overlay.
	 */
	public void setBodyOverlayVisibility(boolean lockValue) {
		if (lockValue) {
			overlayBody.setVisibility(View.GONE);				
		} else {
			overlayBody.setVisibility(View.VISIBLE);
		}
	}
	
	public void applyLockState(boolean lockValue) {
		// Views are used without null checks, so every bottom bar view must be in the layout
		// before locking.
		if (lockValue) {
			unlockText.setVisibility(View.VISIBLE);				
			sizeBottomButton.setVisibility(View.GONE);
			playTimeText.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			endTimeText.setVisibility(View.GONE);	
			progressDot.setVisibility(View.GONE);
			lockButton.setImageResource(DrawableIds.selector_player_btn_unlock);		
		} else {
			unlockText.setVisibility(View.GONE);
			sizeBottomButton.setVisibility(View.VISIBLE);
			playTimeText.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			endTimeText.setVisibility(View.VISIBLE);
			
			// After unlocking, the progress dot returns only for single or list streaming of media
			// without full or unlimited access.
			if(this.playType == MediaType.MEDIA_SINGLE_STREAMING.getValue() ||
					this.playType == MediaType.MEDIA_LIST_STREAMING.getValue()) {
				// The listener must be set here, and for these play types its item must be a
				// VodMedia or the cast fails.
				VodMedia mediaItem = (VodMedia) this.actionListener.getMediaItem();
				if (mediaItem != null) {
					if (!mediaItem.isFullAccess() && !mediaItem.isUnlimited()) {
						progressDot.setVisibility(View.VISIBLE);
					}
				}
			}
			lockButton.setImageResource(DrawableIds.selector_player_btn_lock);
		}
	}

	/**
	 * Listener for button event
	 */
	OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id checks run as four separate groups, but each view has one id, so at most one
			// branch acts per click.
			if (v.getId() == ViewIds.topview_bookmark) {
				// With an existing bookmark the listener gets true and that bookmark's time;
				// otherwise false and the current seek position for a new one.
				if (bookmarkManager.hasBookmark()) {
					actionListener
							.onBookmarkClicked(true, bookmarkManager.getBookmarkTime());
				} else {
					actionListener.onBookmarkClicked(false, getCurProgressTime());
				}
			} else if (v.getId() == ViewIds.topview_option) {
				actionListener.onOptionClicked();
			} else if (v.getId() == ViewIds.topview_channel) {
				actionListener.onChannelClicked();
			} else if (v.getId() == ViewIds.topview_back) {
				actionListener.onBackClicked();
			}

			if (v.getId() == ViewIds.playview_play) {
				actionListener.onPlayClicked();
			} else if (v.getId() == ViewIds.playview_pause) {
				actionListener.onPauseClicked();
			} else if (v.getId() == ViewIds.playview_bookmark_back) {
				actionListener.onBookmarkBackClicked();
				// The listener is told of the touch first, then the bookmark time is sought and
				// mirrored on the seek bar, which also updates curProgressTime.
				long time = bookmarkManager.getPreviousBookmark();
				actionListener.onSeek(time);
				setSeekbarProgress(time);
			} else if (v.getId() == ViewIds.playview_bookmark_forward) {
				actionListener.onBookmarkForwardClicked();
				long time = bookmarkManager.getNextBookmark();
				actionListener.onSeek(time);
				setSeekbarProgress(time);
			}
			

			// Both size buttons toggle the same flag; e.g. from windowed the flag becomes true and
			// onScreenSizeChanged(true) is sent.
			if (v.getId() == ViewIds.playview_size) {
				if (!isFullScreen()) {
					setFullScreenValue(true);
					actionListener.onScreenSizeChanged(true);
				} else {
					setFullScreenValue(false);
					actionListener.onScreenSizeChanged(false);
				}
			} else if (v.getId() == ViewIds.body_sec_qual_low) {
				// The highlight changes right away; report is false for touches, while the owner
				// decides what happens with the new level.
				highlightQuality(QualityLevel.QUALITY_LOW);
				actionListener.onQualityChanged(QualityLevel.QUALITY_LOW, false);
			} else if (v.getId() == ViewIds.body_sec_qual_normal) {
				highlightQuality(QualityLevel.QUALITY_NORMAL);
				actionListener
						.onQualityChanged(QualityLevel.QUALITY_NORMAL, false);
			} else if (v.getId() == ViewIds.body_sec_qual_high) {
				highlightQuality(QualityLevel.QUALITY_HIGH);
				actionListener.onQualityChanged(QualityLevel.QUALITY_HIGH, false);
			} else if(v.getId() == ViewIds.body_sec_qual_ultra_high) {
				highlightQuality(QualityLevel.QUALITY_ULTRA_HIGH);
				actionListener.onQualityChanged(QualityLevel.QUALITY_ULTRA_HIGH, false);
			}
			
			// Only the opposite of the current state is reported; locked itself changes later,
			// when the owner calls applyLock or setLockValue.
			if (v.getId() == ViewIds.playview_lock) {				
				if (!isLocked()) {
					actionListener.onLockChanged(true);
				} else {
					actionListener.onLockChanged(false);
				}
			} else if (v.getId() == ViewIds.playview_size_bottom) {
				if (!isFullScreen()) {
					setFullScreenValue(true);
					actionListener.onScreenSizeChanged(true);
				} else {
					setFullScreenValue(false);
					actionListener.onScreenSizeChanged(false);
				}
			}
		}
	};

	public void updateLiveInfo(MediaEvent playEvent, Channel liveItem) {
		// Marks live play so the refresh methods pick their on-air branches.
		this.playType = MediaType.MEDIA_ON_AIR.getValue();

		// Texts and seek bar range come from the channel only on time change events; other events
		// only update the title and controls.
		if (playEvent == MediaEvent.MEDIA_TIME_CHANGE) {
			endTimeText.setText(liveItem.getEndTimeText());
			playTimeText.setText(liveItem.getPlayTimeText());
			if (seekBar.getMax() >= 0) {
				seekBar.setMax((int) liveItem.getDuration());
			}
			seekBar.setProgress((int) liveItem.getPosition());
		}

		// The title is written only while it is visible, so a hidden title keeps its old text.
		if (titleText != null) {
			if (titleText.getVisibility() == View.VISIBLE) {
				titleText.setText(liveItem.getChannelName() + ", "
						+ liveItem.getProgramTitle());
			}
		}

		// Playing shows the full controls with the pause button; anything else falls back to the
		// basic layout with the play button.
		if (liveItem.isPlaying()) {
			showAllControls();
		} else {
			showBasicControls();
		}
	}

	public void updateMediaInfo(MediaEvent playEvent, VodMedia mediaItem) {
		// Every VOD update marks single streaming, including list playback, so later refreshes use
		// the single streaming branches.
		this.playType = MediaType.MEDIA_SINGLE_STREAMING.getValue();
		this.mediaLocked = mediaItem.isLocked();

		if (playEvent == MediaEvent.MEDIA_TIME_CHANGE) {
			endTimeText.setText(mediaItem.getDurationText());
			playTimeText.setText(mediaItem.getPositionText());

			// Limited media gets a range of 15% of its duration, e.g. a duration of 600000 gives a
			// max of 90000; progress is still set from the raw position.
			if (this.seekBar.getMax() >= 0) {
				if (mediaItem.isFullAccess() || mediaItem.isUnlimited()) {
					this.seekBar.setMax((int) mediaItem.getDuration());
				} else {
					this.seekBar.setMax((int) (mediaItem.getDuration() * 0.15));
				}
			}
			this.seekBar.setProgress((int) mediaItem.getPosition());
		} else if (playEvent == MediaEvent.MEDIA_END) {
			playTimeText.setText(mediaItem.getDurationText());
			this.seekBar.setProgress((int) mediaItem.getDuration());
		} else if (playEvent == MediaEvent.MEDIA_OPENED
				|| playEvent == MediaEvent.PARTIAL_MEDIA_OPENED) {
			// The basic layout comes first, then these lines override it: body bottom and size
			// button shown, bottom bar hidden, play time label shown.
			showBasicControls();
			if (bodyBottomLayout != null) {
				bodyBottomLayout.setVisibility(View.VISIBLE);
			}
			if (sizeButton != null) {
				sizeButton.setVisibility(View.VISIBLE);
			}
			overlayBottom.setVisibility(View.GONE);
			playtimeLabel.setVisibility(View.VISIBLE);
			
			// A partial (sample) opening uses a 70 dp seek bar with the dot drawable and a 15%
			// range; a full opening uses a full-width bar, the plain drawable and the whole
			// duration.
			if(playEvent == MediaEvent.PARTIAL_MEDIA_OPENED) {
				if(sampleLayout != null)
					sampleLayout.setVisibility(View.VISIBLE);
				this.seekBar.getLayoutParams().width = PlayerUtils.dpToPx(70.0F);
				this.seekBar.requestLayout();
				this.seekBar.setProgressDrawable(PlayerUtils.getDrawable(context,
						DrawableIds.seek_progress_dot));

				this.progressDot.setVisibility(View.VISIBLE);
				// The range is set without checking access flags here; the partial event alone
				// decides it.
				this.seekBar.setMax((int) (mediaItem.getDuration()*0.15));
			}
			else {
				if(sampleLayout != null)
					sampleLayout.setVisibility(View.GONE);				
				this.seekBar.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				this.seekBar.requestLayout();
				this.seekBar.setProgressDrawable(PlayerUtils.getDrawable(context,
						DrawableIds.seek_progress));
				this.progressDot.setVisibility(View.GONE);
				this.seekBar.setMax((int)mediaItem.getDuration());
			}

			this.seekBar.setThumb(PlayerUtils.getDrawable(
					context, DrawableIds.seek_thumb));

			endTimeText.setText(mediaItem.getDurationText());
			playTimeText.setText(PlayerUtils.formatTime((int) mediaItem.getPosition()));

			this.seekBar.setProgress((int) mediaItem.getPosition());						
			// The seek bar is configured but kept hidden until a MEDIA_PLAYED event shows it.
			this.seekBar.setVisibility(View.GONE);			

			if (titleText != null) {
				if (titleText.getVisibility() == View.VISIBLE) {
					titleText.setText(mediaItem.getTitle());
				}
			}

			playtimeLabel.setVisibility(View.VISIBLE);
			playtimeLabel.setText(mediaItem.getDurationText());

			updateQualityButtons(mediaItem);
		} else if (playEvent == MediaEvent.MEDIA_PLAYED) {
			// Once playback starts the body bottom and play time label give way to the bottom bar
			// and seek bar.
			if (bodyBottomLayout != null) {
				bodyBottomLayout.setVisibility(View.GONE);
			}
			overlayBottom.setVisibility(View.VISIBLE);
			playtimeLabel.setVisibility(View.GONE);
			this.seekBar.setVisibility(View.VISIBLE);
			endTimeText.setText(mediaItem.getDurationText());
			playTimeText.setText(PlayerUtils.formatTime((int) mediaItem
					.getPosition()));

			if (this.seekBar.getMax() >= 0) {
				if (mediaItem.isFullAccess() || mediaItem.isUnlimited()) {
					this.seekBar.setMax((int) mediaItem.getDuration());
				} else {
					this.seekBar.setMax((int) (mediaItem.getDuration() * 0.15));
				}

			}
			this.seekBar.setProgress((int) mediaItem.getPosition());

			// With no bookmarks the back and forward buttons are hidden; otherwise the manager
			// receives the list, and nothing here shows the buttons again.
			if (mediaItem.getBookmarks().isEmpty()) {
				if (bookmarkBackButton != null) {
					bookmarkBackButton.setVisibility(View.GONE);
				}
				if (bookmarkForwardButton != null) {
					bookmarkForwardButton.setVisibility(View.GONE);
				}
			} else
				bookmarkManager.setBookmarks(mediaItem.getBookmarks());
		} else if (playEvent == MediaEvent.MEDIA_BOOKMARK_CHANGED) {
			// Only the bookmark list is refreshed; texts and seek bar are untouched.
			bookmarkManager.setBookmarks(mediaItem.getBookmarks());
		}
	}

	public void updateQualityButtons(VodMedia mediaItem) {
		// All four buttons are hidden first, so only levels present in the list reappear; a null
		// or empty list leaves all hidden, and repeated levels do no harm.
		qualityLowView.setVisibility(View.GONE);
		qualityNormalView.setVisibility(View.GONE);
		qualityHighView.setVisibility(View.GONE);
		qualityUltraHighView.setVisibility(View.GONE);
		
		ArrayList<CaptionItem> captions = mediaItem.getQualityList();
		if (captions != null && captions.size() > 0) {
			for (int i = 0; i < captions.size(); i++) {
				QualityLevel quality = captions.get(i).getQuality();
				if (quality == QualityLevel.QUALITY_LOW) {
					qualityLowView.setVisibility(View.VISIBLE);
				} else if (quality == QualityLevel.QUALITY_NORMAL) {
					qualityNormalView.setVisibility(View.VISIBLE);
				} else if (quality == QualityLevel.QUALITY_HIGH) {
					qualityHighView.setVisibility(View.VISIBLE);
				} else if(quality == QualityLevel.QUALITY_ULTRA_HIGH) {
					qualityUltraHighView.setVisibility(View.VISIBLE);
				}
			}
		}

		// The media's current level is highlighted even if its button stayed hidden.
		highlightQuality(mediaItem.getQuality());
	}

	public void highlightQuality(QualityLevel qualityLevel) {
		// Every button is reset to the unselected background first, so a level matching no button
		// leaves none highlighted.
		qualityLowView.setBackgroundResource(qualityBackgrounds[1]);
		qualityNormalView.setBackgroundResource(qualityBackgrounds[1]);
		qualityHighView.setBackgroundResource(qualityBackgrounds[1]);
		qualityUltraHighView.setBackgroundResource(qualityBackgrounds[1]);
		if (qualityLevel == QualityLevel.QUALITY_LOW) {
			qualityLowView.setBackgroundResource(qualityBackgrounds[0]);
		} else if (qualityLevel == QualityLevel.QUALITY_NORMAL) {
			qualityNormalView.setBackgroundResource(qualityBackgrounds[0]);
		} else if (qualityLevel == QualityLevel.QUALITY_HIGH) {
			qualityHighView.setBackgroundResource(qualityBackgrounds[0]);
		} else if(qualityLevel == QualityLevel.QUALITY_ULTRA_HIGH) {
			qualityUltraHighView.setBackgroundResource(qualityBackgrounds[0]);
		}
	}

	public boolean isFullScreen() {
		return this.fullScreen;
	}
	
	/**
	 * Takes a boxed Boolean, so passing null throws on unboxing.
	 */
	public void setFullScreenValue(Boolean fullscreen) {
		this.fullScreen = fullscreen;
	}

	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * Only stores the flag; views change through applyLock.
	 */
	public void setLockValue(Boolean locked) {
		this.locked = locked;
	}

	/**
	 * Listener for seekbar change event
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for both drags and setProgress calls, so curProgressTime also follows positions
			// set by the update methods.
			curProgressTime = progress;
            // Only single streaming keeps the bookmark manager in sync
            if (VideoPlayControlView.this.playType == MediaType.MEDIA_SINGLE_STREAMING
                    .getValue()) {
                bookmarkManager.updatePosition(progress);
            }

			// Only user drags are sent as seeks; progress set in code, e.g. on a time change
			// event, does not loop back to the listener.
			if (fromUser){
				actionListener.onSeek(curProgressTime);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While dragging the thumb uses the pressed drawable; onStopTrackingTouch restores the
			// normal one.
			if (VideoPlayControlView.this.seekBar != null) {
				VideoPlayControlView.this.seekBar
						.setProgress(seekBar.getProgress());
				VideoPlayControlView.this.seekBar
				.setThumb(PlayerUtils.getDrawable(
								context, DrawableIds.player_handler_f));
			}
			actionListener.onStartTracking(seekBar.getProgress());
			// lastBookmarkTime is reset to 0 before the manager gets the new position, both when
			// tracking starts and when it stops.
			bookmarkManager.lastBookmarkTime = 0L;
			bookmarkManager.updatePosition(seekBar.getProgress());
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (VideoPlayControlView.this.seekBar != null) {					
				VideoPlayControlView.this.seekBar
						.setProgress(seekBar.getProgress());
				VideoPlayControlView.this.seekBar
				.setThumb(PlayerUtils.getDrawable(
								context, DrawableIds.seek_thumb));
			}
			// The final drag position becomes the time used for a new bookmark.
			curProgressTime = seekBar.getProgress();
			actionListener.onStopTracking(seekBar.getProgress());
			bookmarkManager.lastBookmarkTime = 0L;
			bookmarkManager.updatePosition(seekBar.getProgress());
		}
	};

	/**
	 * The cast to int drops high bits for values above Integer.MAX_VALUE; the stored
	 * curProgressTime keeps the full long.
	 */
	public void setSeekbarProgress(long progress) {
		curProgressTime = progress;
		if (this.seekBar != null) {
			seekBar.setProgress((int) progress);
		}
	}

	/**
	 * Returns -1 if no progress has been seen yet.
	 */
	public long getCurProgressTime() {
		return curProgressTime;
	}
	
	public void updateMediaWithType(int type, VodMedia mediaItem)
	{
		// Full or unlimited access gets a full-width bar and the whole duration; otherwise the
		// sample layout and dot show and the range is 15% of the duration.
		int seekbarMax = 0;
		if(mediaItem.isFullAccess() || mediaItem.isUnlimited()) {
			if(sampleLayout != null)
				sampleLayout.setVisibility(View.GONE);
				
			seekBar.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			seekBar.requestLayout();
			seekBar.setProgressDrawable(PlayerUtils.getDrawable(context,
					DrawableIds.seek_progress));

			progressDot.setVisibility(View.GONE);
			seekbarMax = (int) mediaItem.getDuration();
		}
		else {
			if(sampleLayout != null)
				sampleLayout.setVisibility(View.VISIBLE);
				
			// Only limited media uses type: 1 gives a 70 dp seek bar and any other value 100 dp.
			if(type == 1) {
				this.seekBar.getLayoutParams().width = PlayerUtils.dpToPx(70.0F);
				this.seekBar.requestLayout();
			}
			else {
				this.seekBar.getLayoutParams().width = PlayerUtils.dpToPx(100.0F);
				this.seekBar.requestLayout();
			}
				
			this.seekBar.setProgressDrawable(PlayerUtils.getDrawable(context,
					DrawableIds.seek_progress_dot));

			this.progressDot.setVisibility(View.VISIBLE);
			seekbarMax = (int) (mediaItem.getDuration()*0.15);
		}

		seekBar.setThumb(PlayerUtils.getDrawable(context, DrawableIds.seek_thumb));

		if (titleText != null) {
			if (titleText.getVisibility() == View.VISIBLE) {
				titleText.setText(mediaItem.getTitle());
			}
		}

		playtimeLabel.setText(mediaItem.getDurationText());
		endTimeText.setText(mediaItem.getDurationText());
		playTimeText.setText(PlayerUtils.formatTime((int) mediaItem.getPosition()));

		// Unlike updateMediaInfo, this does not change playType or control visibility.
		if (seekBar.getMax() >= 0) {
			seekBar.setMax(seekbarMax);
		}
		seekBar.setProgress((int) mediaItem.getPosition());

		if (mediaItem.getBookmarks().isEmpty()) {
			if (bookmarkBackButton != null) {
				bookmarkBackButton.setVisibility(View.GONE);
			}
			if (bookmarkForwardButton != null) {
				bookmarkForwardButton.setVisibility(View.GONE);
			}
		} else
			bookmarkManager.setBookmarks(mediaItem.getBookmarks());
			
		updateQualityButtons(mediaItem);
	}
	
	public void updateLiveInfoWithType(int type, Channel liveItem) {
		// The type argument is not read; only texts, seek bar range, progress and title are
		// updated, and playType stays as it was.
		endTimeText.setText(liveItem.getEndTimeText());
		playTimeText.setText(liveItem.getPlayTimeText());
		if (seekBar.getMax() >= 0) {
			seekBar.setMax((int) liveItem.getDuration());
		}
		seekBar.setProgress((int) liveItem.getPosition());
		
		if (titleText != null) {
			if (titleText.getVisibility() == View.VISIBLE) {
				titleText.setText(liveItem.getChannelName() + ", "
						+ liveItem.getProgramTitle());
			}
		}
	}
	
	/**
	 * Stores the raw value with no check that it matches a MediaType.
	 */
	public void setPlayType(int type)
	{
		this.playType = type;
	}
}
