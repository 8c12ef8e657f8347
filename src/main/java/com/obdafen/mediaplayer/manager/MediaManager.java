/*
 * Wraps one LibVLC engine and its MediaPlayer behind a lazily created shared instance, and hands
 * each playback command to a worker object picked by content type. Callers go in order: loadPlayer
 * builds the engine and attaches a surface, setOnAirContent or setVodContent picks the worker,
 * initializeOnAirMedia or initializeVodMedia opens media through it, then play, pause, stop,
 * seekTo and setSpeed act on both worker and player, and unloadPlayer tears it all down. Workers
 * reach the player, engine, context and config through the IMediaWorker methods, and their events
 * fan out to the registered callbacks. Most commands first check that the engine is loaded and
 * that the player's numeric state is allowed, and return MEDIA_INVALID_STATE otherwise.
 */
package com.obdafen.mediaplayer.manager;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceView;

import com.obdafen.util.Logger;
import com.obdafen.common.util.AppVersion;
import com.obdafen.mediaplayer.PlayerCallback;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public class MediaManager implements IMediaWorker {
	/**
	 * Filled by the first getInstance call and kept for the life of the process.
	 */
	private static MediaManager instance = null;
	
	private Context context = null;
	
	private LibVLC libVlc = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Null until a set*Content call picks one, and set back to null by unloadPlayer.
	 */
	private BasicWorker worker = null; // strategy pattern
	
	private SurfaceView videoView = null;
	private SurfaceView spareView = null;

	/**
	 * Changes together with the worker, but getMediaType reports it only while the engine is
	 * loaded.
	 */
	private MediaType mediaType;	
	
	/**
	 * Each access locks on the list itself: register, unregister, every notifyEvent and
	 * unloadPlayer.
	 */
	private ArrayList<PlayerCallback> callbacks = new ArrayList<PlayerCallback>(); // for callback interface list
	/**
	 * Handed to workers through getConfig; stays null until registerKidszoneListener is called.
	 */
	private PlayerConfig kidszoneListener;
	/**
	 * Only the appContext from the first call is stored; the context passed on later calls is
	 * ignored.
	 */
	public static MediaManager getInstance(Context appContext) {
		if(instance == null) {
				instance = new MediaManager();
				instance.setContext(appContext);
		}
		return instance;
	}
	
	public MediaManager() {
		kidszoneListener = null;
	}
	
	/**
	 * Refuses to run while either engine object exists, so unloadPlayer must come before a second
	 * load.
	 */
	public MediaResult loadPlayer(SurfaceView view) {
        Logger.log("EBSPlayer", "[MediaManager][loadPlayer] start");
		if (libVlc != null || mediaPlayer != null) {
            Logger.log("EBSPlayer", "[MediaManager][loadPlayer] vlc not null");
			return MediaResult.MEDIA_INVALID_STATE;
		}

		ArrayList<String> options = new ArrayList<String>();
		options.add("--aout=opensles"); // opensles
		options.add("--http-reconnect");
		options.add("--audio-time-stretch");
		options.add("-vvv"); // verbosity

		try {
			// If this throws, libVlc stays null and isPlayerLoaded keeps returning false.
			libVlc = new LibVLC(options);
		}
		catch (IllegalStateException e) {
			return MediaResult.MEDIA_LOAD_PLAYER_FAIL;
		}

		mediaPlayer = new MediaPlayer(libVlc);
		
		// The surface is attached at load time, so frames have a target before any media is
		// opened.
		final IVLCVout vout = mediaPlayer.getVLCVout();
		vout.setVideoView(view);
		vout.attachViews();
		videoView = view;

		mediaType = MediaType.MEDIA_NONE;
		
		// The version comes from the stored context; for example version 1.2 on Android 10 with
		// model X gives "EBSTV/1.2 (Android 10; X)".
		libVlc.setUserAgent("EBSTV App", "EBSTV/"+ AppVersion.getVersionName(context)+" (Android "+ Build.VERSION.RELEASE +"; "+Build.MODEL+")");

		return MediaResult.MEDIA_SUCCESS;
	}

	public MediaResult unloadPlayer() {
        Logger.log("EBSPlayer", "[MediaManager][unloadPlayer] start");
		if (mediaPlayer == null) {
			return MediaResult.MEDIA_INVALID_STATE;
		}

		// The worker is released first, while the player it drives still exists, and dropped.
		if ( worker != null ) {
			worker.release();
			worker = null;
		}
		
		// Pause and stop run only while playing; a player that is not playing goes straight to
		// detach and release.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		
		// Views are detached while the player still exists, because the player is released and
		// dropped just below.
		mediaPlayer.getVLCVout().detachViews();
		
		mediaPlayer.release();
		mediaPlayer = null;

		libVlc.release();
		libVlc = null;

		mediaType = MediaType.MEDIA_NONE;

		// Every registration is dropped, so callers must register again after the next loadPlayer.
		synchronized (callbacks) {
			callbacks.clear();
		}

		return MediaResult.MEDIA_SUCCESS;
	}

	public boolean isPlayerLoaded() {
		return libVlc != null && mediaPlayer != null;
	}
	
	/**
	 * Attaches the given view only when no view is attached; if one is, the new view is ignored
	 * and videoView is left as it was.
	 */
	public void resetPlayerView(SurfaceView view) {
        Logger.log("EBSPlayer", "[MediaManager][resetPlayerView] start");
		if ( mediaPlayer != null ) {
            try {
                IVLCVout vout = mediaPlayer.getVLCVout();
                if ( !vout.areViewsAttached() ) {
                    Logger.log("EBSPlayer", "[MediaManager][resetPlayerView] View not attached");
                    vout.setVideoView(view);
                    vout.attachViews();
                    videoView = view;
                }
            } catch (IllegalStateException ex) {
                // ignored
            }
		}
	}
	
	/**
	 * videoView is kept as it is, so a later resetPlayerView can attach a new surface.
	 */
	public void detachView() {
        Logger.log("EBSPlayer", "[MediaManager][detachView] start");
		if ( mediaPlayer != null ) {
			mediaPlayer.getVLCVout().detachViews();
		}
	}

	// for callback
	public void registerCallback(PlayerCallback callback) {
        Logger.log("EBSPlayer", "[MediaManager][registerCallback] start");
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}

	// for 키즈존 리스너
	public void registerKidszoneListener(PlayerConfig playerConfig) {
		Logger.log("EBSPlayer", "[MediaManager][registerKidszoneIF] start");
		kidszoneListener = playerConfig;
	}
	public void unregisterKidszoneListener() {
		Logger.log("EBSPlayer", "[MediaManager][unRegisterKidszoneIF] start");
		kidszoneListener = null;
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so a duplicate registration needs
	 * one call per copy.
	 */
	public void unregisterCallback(PlayerCallback callback) {
        Logger.log("EBSPlayer", "[MediaManager][unRegisterCallback] start");
		synchronized (callbacks) {
			if (callbacks.contains(callback))
				callbacks.remove(callback);
		}
	}

	/*
	 * ***** Command *****
	 */
	
	public MediaResult setOnAirContent(ChannelGuide info) {
        Logger.log("EBSPlayer", "[MediaManager][setOnAirContentInfo] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][setOnAirContentInfo] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}

        Logger.log("EBSPlayer", "[MediaManager][setOnAirContentInfo] player state = "+mediaPlayer.getPlayerState());
		if ( mediaPlayer.getPlayerState() != 0
				&& mediaPlayer.getPlayerState() != 5
		) { 
			return MediaResult.MEDIA_INVALID_STATE;
		}

		// The old worker is released here but the field is overwritten right after, so no separate
		// null-out is needed.
		if ( worker != null ) {
			worker.release();
		}
		worker = new OnAirWorker(this, info);

		mediaType = MediaType.MEDIA_ON_AIR;

		return MediaResult.MEDIA_SUCCESS;
	}

	/**
	 * Maps the type to a worker; a type outside these four branches leaves worker and mediaType
	 * unchanged and still returns MEDIA_SUCCESS.
	 */
	public MediaResult setVodContent(MediaType type, MediaItem info) {
        Logger.log("EBSPlayer", "[MediaManager][setVodContentInfo] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][setVodContentInfo] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}

        Logger.log("EBSPlayer", "[MediaManager][setVodContentInfo] player state = "+mediaPlayer.getPlayerState());
		if ( mediaPlayer.getPlayerState() != 0
				&& mediaPlayer.getPlayerState() != 5
                && mediaPlayer.getPlayerState() != 6
		) {
			return MediaResult.MEDIA_INVALID_STATE;
		}

		BasicWorker previous = worker;
		// Single and list streaming both use VodWorker and differ only in the mediaType recorded.
		if ( MediaType.MEDIA_SINGLE_STREAMING == type ) {
			worker = new VodWorker(this, info);
			mediaType = MediaType.MEDIA_SINGLE_STREAMING;
		}
		else if ( MediaType.MEDIA_NEWS_STREAMING == type ) {
			worker = new NewsWorker(this, info);
			mediaType = MediaType.MEDIA_NEWS_STREAMING;
		}
		else if ( MediaType.MEDIA_LIST_STREAMING == type ) {
			worker = new VodWorker(this, info);
			mediaType = MediaType.MEDIA_LIST_STREAMING;
		}
		else if ( MediaType.MEDIA_DOWNLOAD_PLAY == type ) {
			worker = new DLVodWorker(this, info);
			mediaType = MediaType.MEDIA_DOWNLOAD_PLAY;
		}
		// A replaced worker is released, as in setOnAirContent.
		if ( previous != null && previous != worker ) {
			previous.release();
		}

		return MediaResult.MEDIA_SUCCESS;
	}

	
	/**
	 * worker is called without a null check, so a set*Content call must come first.
	 */
	public MediaResult initializeOnAirMedia(String uri) {
        Logger.log("EBSPlayer", "[MediaManager][initializeOnAirMedia] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][initializeOnAirMedia] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}
        Logger.log("EBSPlayer", "[MediaManager][initializeOnAirMedia] player state = "+mediaPlayer.getPlayerState());
		if ( mediaPlayer.getPlayerState() != 0
				&& mediaPlayer.getPlayerState() != 5
                && mediaPlayer.getPlayerState() != 6
				) { 
			return MediaResult.MEDIA_INVALID_STATE;
		}

		// Calls open on whatever worker is current, not only on an OnAirWorker.
		return worker.open(uri);
	}

	/**
	 * Same state gate as initializeOnAirMedia; the chosen quality and speed go to the current
	 * worker, which also must already be set.
	 */
	public MediaResult initializeVodMedia(QualityLevel level, PlaybackSpeed speed) {
        Logger.log("EBSPlayer", "[MediaManager][initializeVodMedia] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][initializeVodMedia] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}
		
        Logger.log("EBSPlayer", "[MediaManager][initializeVodMedia] player state = "+mediaPlayer.getPlayerState());
		if ( mediaPlayer.getPlayerState() != 0
				&& mediaPlayer.getPlayerState() != 5
                && mediaPlayer.getPlayerState() != 6
				) { 
			return MediaResult.MEDIA_INVALID_STATE;
		}

		return worker.initialize(level, speed);
	}

	/**
	 * Allowed from player states 0, 4 and 5. The worker resumes before the engine plays, so its
	 * own state is ready when playback events arrive.
	 */
	public MediaResult play() {
        Logger.log("EBSPlayer", "[MediaManager][play] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][play] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}
		
		if ( ( mediaPlayer.getPlayerState() != 0
					&& mediaPlayer.getPlayerState() != 4
                    && mediaPlayer.getPlayerState() != 5
			) ) {
			return MediaResult.MEDIA_INVALID_STATE;
		}

        Logger.log("EBSPlayer", "[MediaManager][play] vld play called");
		if ( worker != null ) {
			worker.resume();
		}
		mediaPlayer.play();
		
		return MediaResult.MEDIA_SUCCESS;
	}

	/**
	 * Acts only when the player reports state 1, 2 or 3, isPlaying is true and a worker exists;
	 * otherwise nothing changes but MEDIA_SUCCESS is still returned.
	 */
	public MediaResult pause() {
        Logger.log("EBSPlayer", "[MediaManager][pause] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][pause] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}
        Logger.log("EBSPlayer", "[MediaManager][pause] getPlayerState = "+mediaPlayer.getPlayerState());
		if ( mediaPlayer.getPlayerState() != 1
				&& mediaPlayer.getPlayerState() != 2
				&& mediaPlayer.getPlayerState() != 3
		) {
			return MediaResult.MEDIA_INVALID_STATE;
		}

		if (mediaPlayer.isPlaying()) {
            Logger.log("EBSPlayer", "[MediaManager][pause] vlc pause called");
			if ( worker != null ) {
				// For on-air content both worker and player are stopped instead of paused, so play
				// afterwards starts from a stopped player.
				if ( worker instanceof OnAirWorker ) {
					worker.stop();
					mediaPlayer.stop();
				}
				else {
					worker.pause();
					mediaPlayer.pause();
				}
			}
		}

		return MediaResult.MEDIA_SUCCESS;
	}

	/**
	 * Any state except 0 is stopped, and the worker is stopped before the player.
	 */
	public MediaResult stop() {
        Logger.log("EBSPlayer", "[MediaManager][stop] start");
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][stop] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}
		
		if ( mediaPlayer.getPlayerState() != 0 ) {
            Logger.log("EBSPlayer", "[MediaManager][stop] vlc stop called");
			if ( worker != null ) {
				worker.stop();
			}
			mediaPlayer.stop();
		} else {
			return MediaResult.MEDIA_INVALID_STATE;
		}
		
		return MediaResult.MEDIA_SUCCESS;
	}

	/**
	 * Only VodWorker, NewsWorker and DLVodWorker are handed the replay; any other worker falls
	 * through to MEDIA_INVALID_STATE.
	 */
	public MediaResult replay() {
        Logger.log("EBSPlayer", "[MediaManager][replay] start");
		if (libVlc == null || mediaPlayer == null || worker == null) {
            Logger.log("EBSPlayer", "[MediaManager][replay] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}

		if ( worker != null ) {
			if ( worker instanceof VodWorker || worker instanceof NewsWorker || worker instanceof DLVodWorker ) {
				return worker.replay();
			}
		}
		else {
            Logger.log("EBSPlayer", "[MediaManager][replay] not support in On-Air");
		}
		
		return MediaResult.MEDIA_INVALID_STATE;
	}
	
	public boolean isPlaying() {
        Logger.log("EBSPlayer", "[MediaManager][isPlaying] start");
		if (libVlc == null || mediaPlayer == null) {
			return false;
		}
        Logger.log("EBSPlayer", "[MediaManager][isPlaying] vlc isPlaying called");
		return mediaPlayer.isPlaying();
	}
	
	/**
	 * Null when the engine is not loaded or no worker is set; otherwise whatever the worker's
	 * getMediaInfo returns.
	 */
	public ChannelGuide getCurrentEpg() {
        Logger.log("EBSPlayer", "[MediaManager][getCurrentEPG] start");
		if ( libVlc == null || mediaPlayer == null ) {
			return null;
		}

		ChannelGuide epg = null;
		if ( worker != null ) {
            Logger.log("EBSPlayer", "[MediaManager][getCurrentEPG] getOnAirEPG called");
			epg =  worker.getMediaInfo();
		}
		
		return epg;
	}

	/**
	 * time is in the same unit as getLength. With length 600000 and time 150000, setPosition gets
	 * 0.25; with length 0 the time is set directly. A stream that is not seekable is left
	 * untouched and MEDIA_SUCCESS is still returned.
	 */
	public MediaResult seekTo(long time) {
        Logger.log("EBSPlayer", "[MediaManager][seekto] start : position="+time);
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][seekto] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}

		if ( worker instanceof OnAirWorker ) {
            Logger.log("EBSPlayer", "[MediaManager][seekto] On-Air status");
			return MediaResult.MEDIA_INVALID_STATE; // Not supported in On-Air
		}
		
		if (mediaPlayer.isSeekable()) {
			float length = mediaPlayer.getLength();
            Logger.log("EBSPlayer", "[MediaManager][seekto] setPosition(Time) called");
			if ( 0 == length ) {
				mediaPlayer.setTime(time);
			} else {
				mediaPlayer.setPosition(time / length);
			}
		}

		return MediaResult.MEDIA_SUCCESS;
	}

	public MediaType getMediaType() {
		if ( libVlc == null || mediaPlayer == null ) {
			return MediaType.MEDIA_NONE;
		}
		
		return mediaType;
	}
	
	/**
	 * Refused for on-air and news workers. Otherwise the rate is set on the player first and then
	 * passed to the worker; with no worker only the player's rate changes.
	 */
	public MediaResult setSpeed(PlaybackSpeed type) {
        Logger.log("EBSPlayer", "[MediaManager][setSpeed] start : type="+type);
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][setSpeed] vlc null");
			return MediaResult.MEDIA_INVALID_STATE;
		}

		if ( (worker instanceof OnAirWorker) || (worker instanceof NewsWorker) ) {
            Logger.log("EBSPlayer", "[MediaManager][setSpeed] On-Air status");
			return MediaResult.MEDIA_INVALID_STATE; // Not supported in On-Air		
		}

        Logger.log("EBSPlayer", "[MediaManager][setSpeed] vlc setRate called");
		mediaPlayer.setRate(type.getRate());

		if ( worker != null ) {
			worker.setSpeed(type);
		}
		
		return MediaResult.MEDIA_SUCCESS;
	}

	/**
	 * Only reaches the worker when it is none of the three excluded types, and a non-null worker
	 * is needed for the final call.
	 */
	public boolean setBookMark(long time, File bmFile) {
        Logger.log("EBSPlayer", "[MediaManager][setSpeed] start : time="+time);
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][setBookMark] vlc null");
			return false;
		}

		if ( (worker instanceof OnAirWorker) || (worker instanceof NewsWorker) || (worker instanceof DLVodWorker) ) {
            Logger.log("EBSPlayer", "[MediaManager][setBookMark] On-Air status");
			return false; // Not supported in On-Air		
		}

		return worker.setBookmark(time, bmFile);
	}
	
	/**
	 * Same gate as setBookMark: only a worker outside the three excluded types removes the
	 * bookmark.
	 */
	public boolean removeBookMark(String bookmarkId) {
        Logger.log("EBSPlayer", "[MediaManager][removeBookMark] start : time="+bookmarkId);
		if (libVlc == null || mediaPlayer == null) {
            Logger.log("EBSPlayer", "[MediaManager][removeBookMark] vlc null");
			return false;
		}

		if ( (worker instanceof OnAirWorker) || (worker instanceof NewsWorker) || (worker instanceof DLVodWorker) ) {
            Logger.log("EBSPlayer", "[MediaManager][removeBookMark] On-Air status");
			return false; // Not supported in On-Air		
		}

		return worker.removeBookmark(bookmarkId);
	}
	
	// IMediaWorker interface
	
	@Override
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	
	/**
	 * Returns the context of the shared instance, not of this object, so a directly constructed
	 * MediaManager still reports the singleton's context.
	 */
	@Override
	public Context getContext() {
		if ( instance != null ) {
			return instance.getAppContext();
		}
		return null;
	}

	
	/**
	 * Callbacks run in reverse registration order while the list lock is held. Because the loop
	 * counts down, a callback that unregisters itself on this thread leaves the lower indices
	 * still to be visited valid.
	 */
	@Override
	public void notifyEvent(MediaEvent event, WeakReference<MediaItem> media) {
        Logger.log("EBSPlayer", "[MediaManager][sendEvent] start : event="+event);
		synchronized (callbacks) {
			if (callbacks.isEmpty()) 
				return;

			for (int i = callbacks.size() - 1; i >= 0; i--) {
				PlayerCallback callback = callbacks.get(i);
				callback.onEvent(event, media);
			}
		}
	}
	
	@Override
	public LibVLC getLibVLC() {
		return libVlc;
	}

	/**
	 * The kidszone PlayerConfig, or null when none is registered.
	 */
	@Override
	public PlayerConfig getConfig() {
		return kidszoneListener;
	}


	/**
	 * Same reverse, locked fan-out as the MediaItem overload, delivered through onOnAirInfo.
	 */
	@Override
	public void notifyEvent(MediaEvent event, ChannelGuide info) {
        Logger.log("EBSPlayer", "[MediaManager][sendOnAirInfo] start");
		synchronized (callbacks) {
			if (callbacks.isEmpty()) 
				return;

			for (int i = callbacks.size() - 1; i >= 0; i--) {
				PlayerCallback callback = callbacks.get(i);
				callback.onOnAirInfo(event, info);
			}
		}
	}



	/**
	 * Same reverse, locked fan-out, delivered through onVodInfo.
	 */
	@Override
	public void notifyEvent(MediaEvent event, VodMedia info) {
        Logger.log("EBSPlayer", "[MediaManager][sendVodInfo] start");
		synchronized (callbacks) {
			if (callbacks.isEmpty()) 
				return;

			for (int i = callbacks.size() - 1; i >= 0; i--) {
				PlayerCallback callback = callbacks.get(i);
				Logger.log("EBSPlayer", "[MediaManager][sendVodInfo] notify Vod Information");
				callback.onVodInfo(event, info);
			}
		}
	}



	public Context getAppContext() {
		return context;
	}


	/**
	 * Called by getInstance on first creation; a later call replaces the context used for the user
	 * agent and by workers.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
}
