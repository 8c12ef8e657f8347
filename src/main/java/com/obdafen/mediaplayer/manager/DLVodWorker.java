/*
 * Drives one VOD item through the manager's libVLC MediaPlayer and turns player events into
 * MediaEvents sent back through the manager, keeping the item's playing state, position, seek
 * time, buffering and duration current. The constructor hooks the event listener and starts a
 * thread that syncs the kids-zone allowance, loads the normal-quality URL, reads its duration and
 * reports MEDIA_OPENED. initialize and replay load that URL again, and replay also starts playback
 * from zero. With the kids-zone limit on, remainingTime and sessionStart carry the daily allowance
 * across events and are saved to AppPreferences. Once release sets stopped, the listener drops
 * every event.
 */
package com.obdafen.mediaplayer.manager;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.KidsZoneReason;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import java.io.File;
import java.lang.ref.WeakReference;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class DLVodWorker extends BasicWorker{
	private Media media;
	private MediaPlayer.EventListener eventListener = new MyPlayerListener();
	private PlayerConfig config = null;
	private boolean kidsZoneEnabled = false;
	/**
	 * Wall-clock millisecond time at which the current charged interval began. 0 means no session
	 * is open, so events charge nothing.
	 */
	private long sessionStart = 0;
	/**
	 * Watch allowance left, in milliseconds. syncUsageTime sets it, and each event that closes or
	 * ticks an open session reduces it.
	 */
	private long remainingTime = 0;
	/**
	 * Cleared on the first Playing event. After that, initialize also reports MEDIA_UPDATED.
	 */
	private boolean initialPlay = true;
	private long mediaLength;
	private boolean buffering = false;
	private VodMedia mediaItem;

	private class MyPlayerListener implements MediaPlayer.EventListener {
		   
		public MyPlayerListener() {
			
		}

		@Override
		public void onEvent(VLCEvent vlcEvent) {
			this.handleEvent((MediaPlayer.Event) vlcEvent);
		}

		public void handleEvent(MediaPlayer.Event event) {
			Logger.log("EBSPlayer", "[DLVodWorker][MyPlayerListener][onEvent] event type = " + event.type);

			// release sets stopped, so events that arrive after it leave the item and the manager
			// untouched.
			if (stopped)
				return;

			try {
				switch (event.type) {
					case MediaPlayer.Event.TimeChanged:
						if (kidsZoneEnabled)
						{
							if (sessionStart != 0)
							{
								// Each tick charges the time since the last one. For example,
								// 60000 ms left minus 1000 ms elapsed leaves 59000. At 0 or below,
								// 0 is stored, expiry is reported, and the session ends so it is
								// reported once.
								long now = System.currentTimeMillis();
								remainingTime = remainingTime - (now - sessionStart);

								if (remainingTime > 0) {
									AppPreferences.getInstance().setLastWatchTime(now);
									AppPreferences.getInstance().setRemainingWatchTime(remainingTime);
									sessionStart = now;
								}
								else {
									AppPreferences.getInstance().setLastWatchTime(now);
									AppPreferences.getInstance().setRemainingWatchTime(0);
									sessionStart = 0;
									getManager().getConfig().onKidsZoneEvent(KidsZoneReason.KIDSZONE_EXPIRED);
								}
							}
						}

						getManager().notifyEvent(MediaEvent.MEDIA_TIME_CHANGE, new WeakReference<MediaItem>(mediaItem));
						break;
					case MediaPlayer.Event.EncounteredError:
						Logger.log("EBSPlayer", "[DLVodWorker][MyPlayerListener][onEvent] EncounteredError");

						getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, new WeakReference<MediaItem>(mediaItem));
						break;
					case MediaPlayer.Event.Stopped:
						// Stopped, Paused and EndReached each close the session the same way. They
						// charge the elapsed time and reset sessionStart to 0, so the next Playing
						// opens a fresh interval. When the allowance is at or below 0, nothing is
						// written and the stored values stay as last saved.
						buffering = false;
						if (kidsZoneEnabled)
						{
							if (sessionStart != 0)
							{
								long now = System.currentTimeMillis();
								remainingTime = remainingTime - (now - sessionStart);
								sessionStart = 0;

								if (remainingTime > 0) {
									AppPreferences.getInstance().setLastWatchTime(now);
									AppPreferences.getInstance().setRemainingWatchTime(remainingTime);
								}
							}
						}

						mediaItem.setPlaying(false);
						// Saving the player's time lets a later Opening event seek back to this
						// point.
						mediaItem.setLastPosition(getManager().getMediaPlayer().getTime());
						getManager().notifyEvent(MediaEvent.MEDIA_STOPPED, new WeakReference<MediaItem>(mediaItem));
						break;
					case MediaPlayer.Event.Paused:
						if (kidsZoneEnabled)
						{
							if (sessionStart != 0)
							{
								long now = System.currentTimeMillis();
								remainingTime = remainingTime - (now - sessionStart);
								sessionStart = 0;

								if (remainingTime > 0) {
									AppPreferences.getInstance().setLastWatchTime(now);
									AppPreferences.getInstance().setRemainingWatchTime(remainingTime);
								}
							}
						}

						mediaItem.setPlaying(false);
						mediaItem.setLastPosition(getManager().getMediaPlayer().getTime());
						getManager().notifyEvent(MediaEvent.MEDIA_PAUSED, new WeakReference<MediaItem>(mediaItem));
						break;
					case MediaPlayer.Event.EndReached:
						if (kidsZoneEnabled)
						{
							if (sessionStart != 0)
							{
								long now = System.currentTimeMillis();
								remainingTime = remainingTime - (now - sessionStart);
								sessionStart = 0;

								if (remainingTime > 0) {
									AppPreferences.getInstance().setLastWatchTime(now);
									AppPreferences.getInstance().setRemainingWatchTime(remainingTime);
								}
							}
						}

						mediaItem.setPlaying(false);
						// A 500 ms slack decides whether the end was really reached. With length
						// 60000, time 59600 gives 60100, which is 60000 or more, so MEDIA_END is
						// sent. Time 59000 gives 59500, so no event is sent.
						long end = getManager().getMediaPlayer().getTime() + 500;
						if (end >= getManager().getMediaPlayer().getLength()) {
							getManager().notifyEvent(MediaEvent.MEDIA_END, new WeakReference<MediaItem>(mediaItem));
						}
						break;
					case MediaPlayer.Event.Buffering:
						buffering = true;
						Logger.log("EBSPlayer", "[DLVodWorker][MyPlayerListener][onEvent] Buffering = " + event.getBuffering());

						// The buffering amount is copied from the libVLC event before listeners
						// are told.
						mediaItem.setBuffering(event.getBuffering());
						getManager().notifyEvent(MediaEvent.MEDIA_BUFFERING, new WeakReference<MediaItem>(mediaItem));
						break;
					case MediaPlayer.Event.Playing:
						buffering = true;
						if (kidsZoneEnabled) {
							// A session opens only when a positive watch limit is stored. With a
							// limit of 0, sessionStart stays 0 and no time is charged.
							if (AppPreferences.getInstance().getWatchLimit() > 0)
								sessionStart = System.currentTimeMillis();
						}
						mediaItem.setPlaying(true);
						mediaItem.setSeekTime(0);
						// The length is read at Playing, once the player knows it, and stored both
						// on the item and in mediaLength.
						mediaItem.setDuration(getManager().getMediaPlayer().getLength());
						mediaLength = getManager().getMediaPlayer().getLength();

						if (initialPlay == true) {
							initialPlay = false;
						}
						Logger.log("EBSPlayer", "[DLVodWorker][MyPlayerListener][onEvent] duration : " + getManager().getMediaPlayer().getLength());
						getManager().notifyEvent(MediaEvent.MEDIA_PLAYED, new WeakReference<MediaItem>(mediaItem));
						break;
					case MediaPlayer.Event.Opening:
						Logger.log("EBSPlayer", "[DLVodWorker][MyPlayerListener][onEvent] duration=" + media.getDuration());
						mediaItem.setPlaying(true);
						// Resumes from the saved position when the stream is seekable. With a
						// length of 0 it seeks by absolute time. Otherwise it seeks by fraction:
						// 30000 of 120000 gives a ratio of 0.25.
						if (mediaItem.getLastPosition() > 0 && getManager().getMediaPlayer().isSeekable())
						{
							float duration = getManager().getMediaPlayer().getLength();

							if (duration == 0)
							{
								getManager().getMediaPlayer().setTime(mediaItem.getLastPosition());
							}
							else
							{
								float ratio = mediaItem.getLastPosition() / duration;
								getManager().getMediaPlayer().setPosition(ratio);
							}
						}
						// The seek time is cleared once the resume seek has been issued.
						mediaItem.setSeekTime(0);
						break;
				}
			} catch (NullPointerException e) {
				// A null reference anywhere in the handler is reported as MEDIA_PLAY_ERROR with no
				// item. The player is stopped only when the manager still has libVLC and a player.
				if (getManager()!=null){
					getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, (WeakReference<MediaItem>) null);
					if ((getManager().getLibVLC()!=null) && (getManager().getMediaPlayer() !=null)) {
						getManager().getMediaPlayer().stop();
					}
				}
			}
		}
	}
	
	public DLVodWorker (MediaManager manager, MediaItem item)
	{
		super.setManager(manager);
		// The item must be a VodMedia; otherwise the cast throws ClassCastException.
		this.mediaItem = (VodMedia) item;
		
		// From here on, events of the manager's player go to this worker's listener.
		manager.getMediaPlayer().setEventListener(eventListener);
		this.config = manager.getConfig();
		
		if (config != null)
		{
			kidsZoneEnabled = config.isKidsZoneLimitEnabled();
		}
		else
		{
			kidsZoneEnabled = false;
		}
		
		// The thread returns without reporting MEDIA_OPENED when the normal-quality URL is null or
		// empty, or when the manager, libVLC or player is missing.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs before the URL checks, so the allowance is loaded even when nothing is
				// opened.
				if (config != null && kidsZoneEnabled)
				   syncUsageTime();

				if (mediaItem.getUrl(QualityLevel.QUALITY_NORMAL) == null || mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).equals(""))
					return;

				if (mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).isEmpty())
					return;

				if (getManager() == null || getManager().getLibVLC() == null || getManager().getMediaPlayer() == null)
					return;

				media = new Media(getManager().getLibVLC(), mediaItem.getUrl(QualityLevel.QUALITY_NORMAL));
				
				getManager().getMediaPlayer().setMedia(media);

				media.parse(0);

				// The duration is copied only when parsing completed. Otherwise the item keeps its
				// previous duration.
				if (media.isParsed())
 				{
					mediaItem.setDuration(media.getDuration());
				}
				
				Logger.log("EBSPlayer", "[DLVodWorker][VodWorker] duration=" + media.getDuration());
				media.release();

				// notifyEvent is called on this background thread, not on the caller's thread.
				getManager().notifyEvent(MediaEvent.MEDIA_OPENED, mediaItem);
            }
        });

		thread.start();
	}
	
	@Override
	public MediaResult initialize(QualityLevel selectType, PlaybackSpeed selectSpeed) {
		Logger.log("EBSPlayer", "[DLVodWorker][initializeMedia] start : selectType=" + selectType + ", selectSpeed=" + selectSpeed);

		if (mediaItem == null) {
			Logger.log("EBSPlayer", "[DLVodWorker][initializeMedia] media is null");
			return MediaResult.MEDIA_INVALID_PARAMETER;
		}
		
		mediaItem.setQuality(selectType);
		mediaItem.setSpeed(selectSpeed);
		
		String strUrl = mediaItem.getUrl(selectType);
		if(strUrl == null || strUrl.equals(""))
		{
			return MediaResult.MEDIA_INVALID_PARAMETER;
		}

		Logger.log("EBSPlayer", "[DLVodWorker][initializeMedia] url to play :" + strUrl);
		
		try {
				if (strUrl.isEmpty()) {
					Logger.log("EBSPlayer", "[DLVodWorker][initializeMedia] malformed url");
					return MediaResult.MEDIA_INVALID_PARAMETER;
				}

				media = new Media(getManager().getLibVLC(), mediaItem.getUrl(QualityLevel.QUALITY_NORMAL));
				getManager().getMediaPlayer().setMedia(media);
				media.parse(0);
				media.release();
				mediaItem.setPlaying(false);

				// A positive saved position becomes the seek time, so the item can resume from
				// there.
				if (mediaItem.getLastPosition() > 0L)
					mediaItem.setSeekTime(mediaItem.getLastPosition());
				
				if (!initialPlay)
					getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, mediaItem);

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a missing manager or player, returns
				// MEDIA_INITIALIZE_FAIL.
				return MediaResult.MEDIA_INITIALIZE_FAIL;
		}

		return MediaResult.MEDIA_SUCCESS;
	}
	
	@Override
	public MediaResult replay() {
		String strUrl = mediaItem.getUrl(mediaItem.getQuality());
		if (strUrl == null || strUrl.equals(""))
			return MediaResult.MEDIA_INVALID_PARAMETER;
		
		try {
				if (strUrl.isEmpty()) {
					Logger.log("EBSPlayer", "[DLVodWorker][initializeMedia] malformed url");
					return MediaResult.MEDIA_INVALID_PARAMETER;
				}

				media = new Media(getManager().getLibVLC(), mediaItem.getUrl(QualityLevel.QUALITY_NORMAL));
				
				getManager().getMediaPlayer().setMedia(media);
				media.parse(0);
				media.release();
				mediaItem.setPlaying(false);
				
				mediaItem.setSeekTime(0);
				// This is where a speed stored by setSpeed reaches the player.
				getManager().getMediaPlayer().setRate(mediaItem.getSpeed().getRate());
				getManager().getMediaPlayer().setTime(0);
				getManager().getMediaPlayer().play();

			} catch (Exception e) {
				e.printStackTrace();
				return MediaResult.MEDIA_INVALID_STATE;
		}
		
		return MediaResult.MEDIA_SUCCESS;
	}

	@Override
	public void setSpeed(PlaybackSpeed selectSpeed) {
		// Only the item's stored speed changes here; replay applies it as the player rate.
		super.setSpeed(selectSpeed);
		if (mediaItem != null)
		{
			mediaItem.setSpeed(selectSpeed);
			// Listeners get MEDIA_UPDATED with the item so they can read the new speed.
			getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, mediaItem);
		}
	}

	@Override
	public boolean setBookmark(long startOffSet, File fileToWrite) {

		Logger.log("EBSPlayer", "[DLVodWorker][setBookMark] start=" + startOffSet);

		// Only logs the offset; no bookmark is written, and false is returned.
		return false;
	}

	@Override
	public boolean removeBookmark(String bookmarkId) {
		Logger.log("EBSPlayer", "[DLVodWorker][removeBookMark] start=" + bookmarkId);
		
		return false;
	}
	
	@Override
	public MediaResult pause() {
		return super.pause();
	}
	
	@Override
	public MediaResult stop() {
		return super.stop();
	}
	
	@Override
	public void release() {
		// The flag is set before the base release, so the listener ignores any events from that
		// point on.
		this.stopped = true;
		super.release();
	}
	
	private void syncUsageTime()
	{
		// Nothing stored, or a day since the last watching, gives the whole daily limit; within the
		// day the stored allowance is used, and one used up leaves remainingTime at 0.
		long tt = AppPreferences.getInstance().getLastWatchTime();
		long browser = AppPreferences.getInstance().getRemainingWatchTime();
		long now = System.currentTimeMillis();
		
		// Both stored values being 0 means nothing was saved, which leads to the else branch and
		// the full limit.
		if (browser != 0 || tt != 0) {
			// 타임스탬프와 도입시간의 차가 1일 이상이면 다음날로 간주하여 limit 시간을 RESET한다.
			if (now-tt >= 86400000) {
				AppPreferences.getInstance().setLastWatchTime(0);
				AppPreferences.getInstance().setRemainingWatchTime(0);
				remainingTime = AppPreferences.getInstance().getWatchLimit();
			} 
			else { // 1일 이내라면 저장된 값을 사용
				if (browser > 0)
					remainingTime = browser;
			}
		}
		else {
			remainingTime = AppPreferences.getInstance().getWatchLimit();
		}
	}
}
