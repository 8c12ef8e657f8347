/*
 * Plays live channels through the manager's LibVLC player and keeps their programme guide current.
 * open checks the chosen channel code against the guide, selects it and loads its stream URL into
 * the player. MyPlayerListener turns VLC events into MediaEvent notifications and starts a
 * reconnect loop when a stream ends. The guide is fetched again from two triggers: an alarm set at
 * the nearest programme end time, which fires a broadcast the registered receiver handles, and a
 * TimeChanged event that finds the remaining time negative. stop and release unregister the
 * receiver and cancel the alarm, and each successful refresh replaces epg as a whole.
 */
package com.obdafen.mediaplayer.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class OnAirWorker extends BasicWorker {
	
	/**
	 * Cleared on the first Playing event; until then, opening a channel sends no MEDIA_UPDATED.
	 */
	private boolean firstPlay = true;

	/** 채널 정보 갱신 브로드캐스트 액션 */
	private final String  channelUpdateAction = "com.obdafen.android.channelupdate";
	private BroadcastReceiver channelUpdateReceiver = null;
	
	/**
	 * Non-null only while a refresh alarm set by scheduleChannelRefresh is pending, so
	 * cancelChannelRefresh knows there is something to cancel.
	 */
	private PendingIntent refreshIntent = null;

	/** 재연결 회수 */
	private int networkRetryCount = 0;
	/**
	 * Replaced by a new guide on each successful refresh, so the listener and the retry check
	 * always read the current object rather than keeping references to its items.
	 */
	private ChannelGuide epg;
	/**
	 * Set by Buffering or Playing and cleared by Stopped or EndReached; the retry check reads it
	 * to decide whether the stream has come back.
	 */
	private boolean playing = false;
	
	private boolean refreshing = false;
	
	/**
	 * Only stores the guide; nothing is loaded into the player until open is called.
	 */
	public OnAirWorker(MediaManager manager, ChannelGuide data) {
		super.setManager(manager);
		this.epg = data;
		
		// MEDIA_OPENED is sent from a separate thread, and only when the manager, LibVLC and player
		// all exist.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(getManager() == null 
						|| getManager().getLibVLC() == null
						|| getManager().getMediaPlayer() == null) {
					return;
				}
				
				getManager().notifyEvent(MediaEvent.MEDIA_OPENED, epg);
			}
		}).start();
	}

	@Override
	public MediaResult open(String mediaSource) {
		Logger.log("EBSPlayer", "[OnAirWorker][initializeMedia] start");

		if(epg == null || epg.getCount() == 0) {
			Logger.log("EBSPlayer", "[OnAirWorker][initializeMedia] list empty");
			return MediaResult.MEDIA_INVALID_PARAMETER;
		}
		
		if(mediaSource == null || mediaSource.equals("")) {
			Logger.log("EBSPlayer", "[OnAirWorker][initializeMedia] select channel code is empty");	
			return MediaResult.MEDIA_INVALID_PARAMETER;
		}
		
		// The guide may have no channel for the code; selectChannel still runs, and
		// initializeChannel then returns MEDIA_INVALID_PARAMETER for the null channel.
		Channel channel = epg.getChannel(mediaSource);
		epg.selectChannel(mediaSource);
		
		return initializeChannel(channel);
	}
	
	@Override
	public ChannelGuide getMediaInfo() {
		Logger.log("EBSPlayer", "[OnAirWorker][getOnAirEPG] start");
		return epg;
	}
	
	@Override
	public MediaResult resume() {
		// stop() cancels the refresh alarm, so it is scheduled again on resume.
		scheduleChannelRefresh();
		
		return super.resume();
	}
	
	@Override
	public MediaResult stop() {
		/** 채널 갱신 리시버 삭제 */
		unregisterChannelUpdateReceiver();
		cancelChannelRefresh();
		// A stop also ends a running reconnect, so its pending check does nothing.
		networkRetryCount = 0;
		return super.stop();
	}
	
	@Override
	public void release() {
		unregisterChannelUpdateReceiver();
		cancelChannelRefresh();
		
		// Setting stopped before the parent release makes later player events and any pending
		// retry check return at once.
		stopped = true;
		super.release();
	}
	
	private BroadcastReceiver newChannelUpdateReceiver() {
		return new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter accepts only this action, so other intents never reach the update.
				if(intent.getAction().equals(channelUpdateAction)) {
					Logger.log("EBSPlayer", "[OnAirWorker][onReceiver] CHANNEL_UPDATE_MSG broadcast receive");
					/** EPG 갱신 */
					OnAirWorker.this.requestChannelUpdate();
				}
			}
		};
	}
	
	private void registerChannelUpdateReceiver() {
		// Guards against registering a second receiver when a channel is opened again or on
		// reconnect.
		if(channelUpdateReceiver != null)
			return;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(channelUpdateAction);
		
		channelUpdateReceiver = newChannelUpdateReceiver();
		if(getManager() != null && getManager().getContext() != null) {
			getManager().getContext().registerReceiver(channelUpdateReceiver, filter);
		}
	}
	
	private boolean requestChannelUpdate() {
		return NetowrkManager.getInstance().loaderGetChannelList(getManager().getContext(), null, new NetowrkManager.DataListener<ChannelGuide>() {
			
			@Override
			public void onSuccess(ChannelGuide data) {
				try {
					// When the new guide has no entry for the selected code, it still replaces
					// epg, listeners get MEDIA_CHANNEL_NOSIGNAL, and the next refresh alarm is set
					// from the new end times.
					if(data == null 
							|| data.getChannel(epg.getSelectedChannelCode()) == null) {
						if(data.getChannel(epg.getSelectedChannelCode()) == null
								|| data.getChannel(epg.getSelectedChannelCode()).isNoSignal()) {
							epg =  data;
							getManager().notifyEvent(MediaEvent.MEDIA_CHANNEL_NOSIGNAL, epg);
							scheduleChannelRefresh();
						}
						refreshing = false;
						return;
					}
					// The selected code is copied into the new guide before the swap, so the
					// selection and its media item survive the refresh.
					data.selectChannel(epg.getSelectedChannelCode());

					/** Playing 상태 유지 */
					data.getMediaItem().setPlaying(true);
					data.getMediaItem().updateRemainingTime();
					epg =  data;
					getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, epg);
					scheduleChannelRefresh();
					refreshing = false;
				} catch (Exception e) {
					scheduleChannelRefresh();
					refreshing = false;
				}
			}
			
			@Override
			public void onError(String message) {
				// The old guide is kept and no new alarm is set here; a later TimeChanged with
				// negative remaining time can request again.
				getManager().notifyEvent(MediaEvent.MEDIA_UPDATED_FAIL, epg);
				refreshing = false;
			}
		});
	}
	private void unregisterChannelUpdateReceiver() {
		if(channelUpdateReceiver != null 
				&& getManager() != null
				&& getManager().getContext() != null) {
			
			getManager().getContext().unregisterReceiver(channelUpdateReceiver);
			channelUpdateReceiver = null;
		}
	}
	
	private MyPlayerListener playerListener = new MyPlayerListener();
	
	/**
	 * Only loads the media; playback starts when the caller or retryConnection calls play.
	 */
	private MediaResult initializeChannel(Channel channel) {
		if(channel == null)
			return MediaResult.MEDIA_INVALID_PARAMETER;
		
		if(channel.getStartTime() == null || channel.getStartTime().equals("")) {
			Logger.log("EBSPlayer", "[OnAirWorker][initializeInternal] start time empty");
			return MediaResult.MEDIA_INVALID_PARAMETER;
		}
		if(channel.getEndTime() == null || channel.getEndTime().equals("")) {
			Logger.log("EBSPlayer", "[OnAirWorker][initializeInternal] end time empty");
			return MediaResult.MEDIA_INVALID_PARAMETER;
		}
		try {
			// The prefix check is case-sensitive and accepts only the http, https, mms and rtsp
			// schemes.
			if(channel.getStreamUrl() == null 
					|| !(channel.getStreamUrl().startsWith("http:") || channel.getStreamUrl().startsWith("https:") || channel.getStreamUrl().startsWith("mms:") || channel.getStreamUrl().startsWith("rtsp:"))) {
				Logger.log("EBSPlayer", "[OnAirWorker][initializeInternal] url is null or malformed url");
				return MediaResult.MEDIA_INVALID_PARAMETER;
			}
			Uri uri = Uri.parse(channel.getStreamUrl());
			
			// Register channel update receiver
			registerChannelUpdateReceiver();
			
			/** 미디어 생성 */
			getManager().getMediaPlayer().setEventListener(playerListener);
			// The listener is attached before the media is set, so the Opening event of this media
			// is caught.
			Media media = new Media(getManager().getLibVLC(), uri);
			getManager().getMediaPlayer().setMedia(media);
			// The player holds its own reference after setMedia, so the local one is released
			// here.
			media.release();
			
			// MEDIA_UPDATED is sent only when switching channels after a first successful play; it
			// is not sent during a reconnect, which also goes through open.
			if( !firstPlay && OnAirWorker.this.networkRetryCount == 0)
				getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, epg);
			
		} catch (Exception e) {
			e.printStackTrace();
			return MediaResult.MEDIA_INITIALIZE_FAIL;
		}
		
		return MediaResult.MEDIA_SUCCESS;
	}
	
	/**
	 * 프로그램이 바뀌는 시간에 갱신 할 수 있는 브로드캐스트를 등록한다.
	 */
	private void scheduleChannelRefresh() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		int currentSecond = cal.get(Calendar.SECOND);
		
		// Keeps the first non-negative delay, then any smaller positive delay. For example, at
		// 13:50:20 with a channel ending 14:10, minute 10 is below 50, so hour becomes 13 and
		// minute 70. That gives 20 minutes, or 1,200,000 ms, and after subtracting 20 s the delay
		// is 1,180,000 ms.
		long delayTime = 0;
		for(int i = 0; i < epg.getCount(); i++) {
			int hour = epg.getChannel(i).getEndHour();
			int minute = epg.getChannel(i).getEndMinute();
			
			// End hours of 24 or more mark programmes that run past midnight. Before 06:00 the
			// current hour is shifted by 24 to compare against them; for example, 00:30 becomes
			// 24:30 against an end of 25:00.
			if(hour >= 24 && currentHour < 6)
				currentHour += 24;
			
			long timeDiff = 0;
			if(minute < currentMinute) {
				hour--;
				minute = 60 + minute;
				timeDiff = (hour - currentHour) * 60 * 60 * 1000
						+ (minute - currentMinute) * 60 * 1000;
			} else {
				timeDiff = (hour - currentHour) * 60 * 60 * 1000
						+ (minute - currentMinute) * 60 * 1000;
			}
			timeDiff = timeDiff - (currentSecond * 1000); //초 교정

			if(timeDiff > 0 && delayTime > timeDiff || delayTime == 0 && timeDiff >= 0)
				delayTime = timeDiff;
		}
		
		try {
			// A delay of 0 sets no alarm, so when every end time has passed, the refresh relies on
			// TimeChanged instead.
			if(delayTime > 0) {
				Logger.log("EBSPlayer", "[OnAirWorker][startRefreshChannelSchedule] lastTime =" + delayTime);
				Intent intent = new Intent(channelUpdateAction);
				// A fixed request code and action make each new PendingIntent match the earlier
				// one, so the pending alarm is replaced rather than added.
				refreshIntent = PendingIntent.getBroadcast(getManager().getContext(), 2001, intent, 0);
				
			    AlarmManager alarmManager = (AlarmManager)getManager().getContext().getSystemService(Context.ALARM_SERVICE);
			    // The alarm fires 4 s after the computed end, so the next programme is already in
			    // the guide when it is fetched.
			    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime + 4000, refreshIntent);
			    
			}
		} catch (Exception e) {
			try {
				Toast.makeText(getManager().getContext(), "채널정보 등록에 실패했습니다.\n종료 후 다시 이용해주세요.", Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
				// Reached only when the toast itself fails; the scheduling error is printed.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 새로갱신 인텐트(alarm) 취소
	 */
	private void cancelChannelRefresh() {
		if (refreshIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getManager().getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(refreshIntent);
			refreshIntent = null;
		}
	}
	
	/**
	 * Trace: EndReached sets the count to 1 and makes attempt 1. The checks at 5, 10 and 15 s
	 * raise it to 2, 3 and 4, each retrying while nothing is playing. The check at 20 s finds 4,
	 * stops the player and reports RETRY_FAIL, so there are at most four attempts. When playing is
	 * true, no further check is posted.
	 */
	private void retryConnection() {
		Logger.log("EBSPLAYER", "[OnAirWorker][tryAndSetConnection] start");
		try {
			getManager().getMediaPlayer().stop();
			open(epg.getSelectedChannelCode());
			getManager().getMediaPlayer().play();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Logger.log("EBSPLAYER", "[OnAirWorker][tryAndSetConnection] mNetworkRetryCount=" + networkRetryCount);
				// Checked 5 s after each attempt. On the 4th count it gives up, reports RETRY_FAIL
				// and resets the count. Before that it retries only while no Buffering or Playing
				// event has set playing. A count of 0 means the chain has ended (Playing or a stop
				// reset it), and a released worker does nothing.
				if(stopped || OnAirWorker.this.networkRetryCount == 0)
					return;
				if(OnAirWorker.this.networkRetryCount == 4) {
					try {
						getManager().getMediaPlayer().stop();
						getManager().notifyEvent(MediaEvent.MEDIA_NETWORK_RETRY_FAIL, new WeakReference<MediaItem>(epg.getMediaItem()));
						OnAirWorker.this.networkRetryCount = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					OnAirWorker.this.networkRetryCount++;
					if(!OnAirWorker.this.playing) {
						Logger.log("EBSPLAYER", "[OnAirWorker][tryAndSetConnection] re-try");
						retryConnection();
					}
				}
			}
		}, 5000);
	}

	 //VLC 플레이어 이벤트 수신 리스너 
	private class MyPlayerListener implements MediaPlayer.EventListener {
		
		/**
		 * Events arriving after release are ignored through the inherited stopped flag.
		 */
		public void handleEvent(MediaPlayer.Event event) {
			Logger.log("EBSPlayer", "[OnAirWorker][MyPlayerListener][onEvent] event type = " + event.type);
			
			if(stopped)
				return;
			
			try {
				
				switch (event.type) {
				case MediaPlayer.Event.Opening: 
					// A new open resets the clock, so time-based fields start from zero for the
					// new stream.
					epg.getMediaItem().setPlaying(true);
					epg.getMediaItem().setCurrentTime(0L);
				    break;
				case MediaPlayer.Event.Buffering: 
					// Buffering already counts as recovery, so the retry check stops reconnecting
					// once data arrives.
					playing = true;
				    final float buffering = event.getBuffering();
				    Logger.log("EBSPlayer", "[OnAirWorker][MyPlayerListener][onEvent] Buffering = " + buffering);
				    epg.getMediaItem().setBuffering(buffering);
				    getManager().notifyEvent(MediaEvent.MEDIA_BUFFERING, new WeakReference<MediaItem>(epg.getMediaItem()));
					break;
				case MediaPlayer.Event.Playing: 
					playing = true;
					epg.getMediaItem().setPlaying(true);
					epg.getMediaItem().updateRemainingTime();
				    
				    /** 플레이 시작 */
					getManager().notifyEvent(MediaEvent.MEDIA_PLAYED, new WeakReference<MediaItem>(epg.getMediaItem()));
					
					if(firstPlay) {
						/** 완전히 시작되었음. */
						firstPlay = false;
					}
					
					/* 재연결회수 초기화 */
					OnAirWorker.this.networkRetryCount = 0;
					break;
				case MediaPlayer.Event.PausableChanged: 
					break;
				case MediaPlayer.Event.Paused: 
					epg.getMediaItem().setPlaying(false);
					getManager().notifyEvent(MediaEvent.MEDIA_PAUSED, new WeakReference<MediaItem>(epg.getMediaItem()));
					break;
				case MediaPlayer.Event.SeekableChanged: 
					break;
				case MediaPlayer.Event.ESAdded: 
					break;
				case MediaPlayer.Event.Stopped: 
					playing = false;
					epg.getMediaItem().setPlaying(false);
					
					// During a reconnect, retryConnection's own stop would trigger this event, so
					// MEDIA_STOPPED is reported only when no retry is counting.
					if(OnAirWorker.this.networkRetryCount == 0) {
						getManager().notifyEvent(MediaEvent.MEDIA_STOPPED, new WeakReference<MediaItem>(epg.getMediaItem()));
					}
					break;
					
				// A live stream should not end, so reaching the end is treated as a lost
				// connection and starts the reconnect loop.
				case MediaPlayer.Event.EndReached: 
					Logger.log("EBSPlayer", "[OnAirWorker][MyPlayerListener][onEvent] EndReached");
					playing = false;
					
					epg.getMediaItem().setCurrentTime(epg.getMediaItem().getDuration());
					
					/** 재연결 시행 */
					getManager().notifyEvent(MediaEvent.MEDIA_NETWORK_RETRY, new WeakReference<MediaItem>(epg.getMediaItem()));
					
					OnAirWorker.this.networkRetryCount++;
					retryConnection();
					break;
				// Errors are only reported; unlike EndReached, they start no reconnect.
				case MediaPlayer.Event.EncounteredError: 
					Logger.log("EBSPlayer", "[OnAirWorker][MyPlayerListener][onEvent] EncounteredError");
					getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, new WeakReference<MediaItem>(epg.getMediaItem()));
					break;
				case MediaPlayer.Event.TimeChanged: 
					// TimeChanged fires often, so the refreshing flag keeps only one guide request
					// in flight. onSuccess clears it on every path, and onError too.
					if(epg.getMediaItem().updateRemainingTime() < 0 && !refreshing) {
						requestChannelUpdate();
						refreshing = true;
					}
					
					getManager().notifyEvent(MediaEvent.MEDIA_TIME_CHANGE, new WeakReference<MediaItem>(epg.getMediaItem()));
					break;
				case MediaPlayer.Event.PositionChanged: 
					break;
				case MediaPlayer.Event.Vout: 
					break;
			}
			} catch (NullPointerException e) {
				// Any null in the guide or manager is reported as a play error with no item, and
				// playback is stopped.
				if(getManager() != null) {
					getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, (WeakReference) null);
					
					if(getManager().getLibVLC() != null && getManager().getMediaPlayer() != null) {
						getManager().getMediaPlayer().stop();	
					}
				}
			}
		}

		@Override
		public void onEvent(VLCEvent event) {
			// The player delivers only MediaPlayer events to this listener, so the cast narrows to
			// the type handleEvent switches on.
			handleEvent((MediaPlayer.Event) event);
		}
	}
}
