/*
 * Plays one VOD item through the manager's libVLC player and turns player events into MediaEvent
 * notifications on the manager. The constructor attaches the listener. On a background thread it
 * probes the normal-quality URL for its duration and reports the item opened. initialize then
 * loads the chosen quality, and replay restarts it from zero. Each time change copies the player
 * position into the item's seek time, and Opening seeks back to it, so a reload resumes where it
 * stopped. An EndReached well before the media length is treated as a dropped connection, which
 * starts a retry chain checked every five seconds and coordinated through networkRetryCount, the
 * buffering flag and the inherited stopped flag.
 */
package com.obdafen.mediaplayer.manager;

import android.net.Uri;
import android.os.Handler;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

/**
 * NewsWorker 뉴스 영상 재생 클래스
 */
public class NewsWorker extends BasicWorker{
    /** 네트워크 에러 시, 재연결 시도한 개수 */
    private int networkRetryCount = 0;
    /** 재생 중인 libVLC Media 객체 */
    Media media;
    /**
     * Cleared by the first Playing event. While it is still true, initialize does not report
     * MEDIA_UPDATED, so only quality or speed changes made after playback has started count as
     * updates.
     */
    private boolean firstPlay = true;
    /**
     * Player length in milliseconds, recorded at each Playing event.
     */
    private long mediaLength;
    /**
     * The item being played. The constructor casts the given MediaItem, so any other subtype fails
     * there with a ClassCastException.
     */
    private VodMedia mediaItem;
    /**
     * Set by Buffering and Playing, and cleared by Stopped and by an early EndReached. A retry
     * tick reloads the stream only while this flag is false.
     */
    private boolean buffering = false;

    /**
     * NewsWorker 생성자
     * @param manager: MediaManager 객체
     * @param item: mediaItem 객체
     */
    public NewsWorker(MediaManager manager, MediaItem item) {
        super.setManager(manager);
        this.mediaItem = (VodMedia)item;

        // The listener field is already assigned here, because field initializers run before the
        // constructor body.
        manager.getMediaPlayer().setEventListener(this.playerListener);

        // The duration probe runs off the calling thread, so the constructor returns at once and
        // MEDIA_OPENED or PARTIAL_MEDIA_OPENED arrives later from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mediaItem.getUrl(QualityLevel.QUALITY_NORMAL) != null && !mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).equals("")) {

                    // Only these network schemes are loaded. An item with any other scheme skips
                    // the probe but is still reported as opened below.
                    if (mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("http:") || mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("https:") || mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("mms:") || mediaItem.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("rtsp:")) {
                        Uri uri = Uri.parse(mediaItem.getUrl(QualityLevel.QUALITY_NORMAL));

                        // The manager or its player can be gone before this thread runs. In that
                        // case nothing is opened or reported.
                        if(getManager() == null || getManager().getLibVLC() == null || getManager().getMediaPlayer() == null){
                            return;
                        }

                        media = new Media(getManager().getLibVLC(), uri);

                        getManager().getMediaPlayer().setMedia(media);
                        // Parsing reads the metadata before playback so the item's duration can be
                        // filled in. If parsing has not finished, the duration is left as it was.
                        media.parse(1);
                        if (media.isParsed()) {
                            mediaItem.setDuration(media.getDuration());
                        }

                        Logger.log("EBSPlayer", "[NewsWorker][NewsWorker] duration=" + media.getDuration());
                        // The local Media handle is released once it has been handed to the player
                        // and read.
                        media.release();
                    }

                    // An item that has neither full access nor unlimited access is announced as
                    // PARTIAL_MEDIA_OPENED instead of MEDIA_OPENED.
                    if (!mediaItem.isFullAccess() && !mediaItem.isUnlimited()) {
                        getManager().notifyEvent(MediaEvent.PARTIAL_MEDIA_OPENED, mediaItem);
                    } else {
                        getManager().notifyEvent(MediaEvent.MEDIA_OPENED, mediaItem);
                    }
                }
            }
        }).start();

    }

    /**
     * 플레이어 초기화 작업
     * @param selectType: 화질
     * @param selectSpeed: 재생속도
     * @return MediaResult
     */
    @Override
    public MediaResult initialize(QualityLevel selectType, PlaybackSpeed selectSpeed) {
        Logger.log("EBSPlayer","[NewsWorker]" + "[initializeMedia]" + " start : selectType=" + selectType + ", selectSpeed=" + selectSpeed);

        if(mediaItem == null){
            Logger.log("EBSPlayer","[NewsWorker]" + "[initializeMedia]" + " media is null");
            return MediaResult.MEDIA_INVALID_PARAMETER;
        }

        // Quality and speed are stored before the URL check, so replay and retry reloads use them
        // even if the check below fails.
        mediaItem.setQuality(selectType);
        mediaItem.setSpeed(selectSpeed);

        // A null or empty URL for this quality returns MEDIA_INVALID_PARAMETER without touching
        // the player. An unsupported scheme returns the same after logging.
        if (mediaItem.getUrl(selectType) != null && !mediaItem.getUrl(selectType).equals("")) {

            if (mediaItem.getUrl(selectType).startsWith("http:") || mediaItem.getUrl(selectType).startsWith("https:") || mediaItem.getUrl(selectType).startsWith("mms:") || mediaItem.getUrl(selectType).startsWith("rtsp:")) {
                Uri uri = Uri.parse(mediaItem.getUrl(selectType));
                // Loading the new media replaces what the player had, but nothing starts here;
                // callers such as retryConnection call play afterwards.
                media = new Media(getManager().getLibVLC(), uri);
                getManager().getMediaPlayer().setMedia(media);
                media.parse(1);
                if (media.isParsed()) {
                    Logger.log("EBSPlayer", "[NewsWorker][initializeMedia] duration2=" + media.getDuration());
                }
                media.release();
            } else {
                Logger.log("EBSPlayer", "[NewsWorker][initializeMedia] malformed url");
                return MediaResult.MEDIA_INVALID_PARAMETER;
            }

            // Marked not playing until the player's Opening event sets it again.
            mediaItem.setPlaying(false);

            if (mediaItem.getSeekTime() > 0 ) {
                mediaItem.setSeekTime( mediaItem.getSeekTime() );
            }

            // MEDIA_UPDATED is reported only after playback has started once and outside a retry
            // chain, so neither the first load nor the reloads made by retryConnection are
            // announced as updates.
            if(firstPlay == false && networkRetryCount == 0){
                getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, mediaItem);
            }
            return MediaResult.MEDIA_SUCCESS;
        }
        return MediaResult.MEDIA_INVALID_PARAMETER;
    }

    /**
     * 처음부터 재생 시작
     * @return MediaResult
     */
    @Override
    public MediaResult replay() {
        // Reloads the stream at the stored quality and, unlike initialize, always starts it. The
        // seek time is cleared so Opening does not jump back to an old position, the stored
        // speed's rate is applied, and playback starts at time 0.
        if (mediaItem.getUrl(mediaItem.getQuality()) != null && !mediaItem.getUrl(mediaItem.getQuality()).equals("")) {

            if (mediaItem.getUrl(mediaItem.getQuality()).startsWith("http:") || mediaItem.getUrl(mediaItem.getQuality()).startsWith("https:") || mediaItem.getUrl(mediaItem.getQuality()).startsWith("mms:") || mediaItem.getUrl(mediaItem.getQuality()).startsWith("rtsp:")) {
                Uri uri = Uri.parse(mediaItem.getUrl(mediaItem.getQuality()));
                media = new Media(getManager().getLibVLC(), uri);
                getManager().getMediaPlayer().setMedia(media);
                media.parse(1);
                Logger.log("EBSPlayer", "[NewsWorker][replay] duration=" + media.getDuration());
                media.release();
            } else {
                Logger.log("EBSPlayer", "[NewsWorker][initializeMedia] malformed url");
                return MediaResult.MEDIA_INVALID_PARAMETER;
            }

            mediaItem.setPlaying(false);

            mediaItem.setSeekTime(0);

            getManager().getMediaPlayer().setRate(mediaItem.getSpeed().getRate());
            getManager().getMediaPlayer().setTime(0);
            getManager().getMediaPlayer().play();
            return MediaResult.MEDIA_SUCCESS;
        }
        return MediaResult.MEDIA_INVALID_PARAMETER;
    }



    /**
     * Worker 리소스 해제
     */
    @Override
    public void release() {
        // Setting the inherited stopped flag first makes the event listener and any pending retry
        // check ignore everything that arrives after release.
        stopped = true;
        super.release();
    }

    /**
     * A stop ends a running reconnect, so its pending check does nothing.
     */
    @Override
    public MediaResult stop() {
        // If the player then reports Stopped, the zero count lets MEDIA_STOPPED through.
        networkRetryCount = 0;
        return super.stop();
    }

    /**
     * Copies the current player time into the item's seek time, so a reload by retryConnection
     * resumes from the last reported position once Opening seeks to it.
     */
    private void processTime(){
        Logger.log("EBSPlayer","[NewsWorker]" + "[processTime]" + " start =" + getManager().getMediaPlayer().getTime());
        mediaItem.setSeekTime(getManager().getMediaPlayer().getTime());
    }

    /*
     * 재 시도 시 사용할 딜레이 함수
     * 5초 간격으로 재연결을 시도
     */
    private void retryConnection() {
        Logger.log("EBSPLAYER", "[NewsWorker][tryAndSetConnection] start");
        // Stops the player, reloads the current quality and speed through initialize, and plays
        // again. initialize stays silent here because the count is always above 0 on both call
        // paths.
        getManager().getMediaPlayer().stop();
        initialize(mediaItem.getQuality(), mediaItem.getSpeed());
        getManager().getMediaPlayer().play();
        // The check is posted to the Looper of the thread that calls this method and runs five
        // seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("EBSPLAYER", "[NewsWorker][tryAndSetConnection]" + " mNetworkRetryCount=" + networkRetryCount);
                // The count is 1 when EndReached starts the chain and grows on each 5 s tick. That
                // allows three more restarts, and the tick that finds 4 gives up and resets the
                // count. A count of 0 means the chain has ended (Playing or a stop reset it), and a
                // released worker does nothing.
                if (stopped || networkRetryCount == 0) {
                    return;
                }
                if (networkRetryCount == 4) {
                    getManager().getMediaPlayer().stop();
                    getManager().notifyEvent(MediaEvent.MEDIA_NETWORK_RETRY_FAIL, new WeakReference<MediaItem>(mediaItem));
                    networkRetryCount = 0;
                } else {
                    networkRetryCount++;
                    // When the flag is set, the count is raised, but no reload happens and no
                    // further check is posted, so the chain then waits on the player's own events.
                    if(buffering == false){
                        Logger.log("EBSPLAYER", "[NewsWorker][tryAndSetConnection]" + " re-try");
                        retryConnection();
                    }
                }
            }
        }, 5000);
    }


    /**
     * Created once per worker and attached to the player in the constructor.
     */
    private MediaPlayer.EventListener playerListener = new MyPlayerListener();

    private class MyPlayerListener implements MediaPlayer.EventListener {
        @Override
        public void onEvent(VLCEvent vlcEvent) {
            // Every event reaching this listener is treated as a MediaPlayer.Event, and the cast
            // fails for any other kind.
            handleEvent((MediaPlayer.Event) vlcEvent);
        }

        public MyPlayerListener() {}

        public void handleEvent(MediaPlayer.Event event) {
            Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener][onEvent] event type = " + event.type);
            // After release, events are dropped without touching the item or the manager.
            if(stopped){
                return;
            }

            try {
                switch (event.type) {
                    case MediaPlayer.Event.Opening:
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener][onEvent] opening "+ "duration=" + media.getDuration());
                        mediaItem.setPlaying(true);
                        // Resumes from a saved seek time in milliseconds. With a known length it
                        // seeks by fraction: for example, a seek time of 30000 over a length of
                        // 120000 gives position 0.25. With length 0 it sets the time directly. The
                        // seek time is cleared afterwards so a later Opening does not repeat the
                        // seek.
                        if (mediaItem.getSeekTime() > 0
                                && getManager().getMediaPlayer().isSeekable()) {
                            float length = getManager().getMediaPlayer().getLength();
                            if (length == 0) {
                                getManager().getMediaPlayer().setTime(mediaItem.getSeekTime());
                            } else {
                                getManager().getMediaPlayer().setPosition(mediaItem.getSeekTime() / length);
                            }
                        }
                        mediaItem.setSeekTime(0);
                        break;
                    case MediaPlayer.Event.Buffering:
                        buffering = true;
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener][onEvent] Buffering = "+ event.getBuffering() );
                        mediaItem.setBuffering(event.getBuffering());
                        getManager().notifyEvent(MediaEvent.MEDIA_BUFFERING, new WeakReference<MediaItem>(mediaItem));
                        break;
                    case MediaPlayer.Event.Playing:
                        // Playing marks a retry chain as having succeeded. The count goes back to
                        // 0, which makes any pending check return, and the length read from the
                        // player replaces the probed duration.
                        buffering = true;
                        mediaItem.setPlaying(true);
                        mediaItem.setSeekTime(0);
                        mediaItem.setDuration(getManager().getMediaPlayer().getLength());
                        mediaLength =  getManager().getMediaPlayer().getLength();
                        if(firstPlay){
                            firstPlay = false;
                        }
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener][onEvent] playing duration : " + getManager().getMediaPlayer().getLength() );
                        getManager().notifyEvent(MediaEvent.MEDIA_PLAYED, new WeakReference<MediaItem>(mediaItem));
                        networkRetryCount = 0;
                        break;
                    case MediaPlayer.Event.Paused:
                        mediaItem.setPlaying(false);
                        // The paused position is kept as the item's last position.
                        mediaItem.setLastPosition(getManager().getMediaPlayer().getTime());
                        getManager().notifyEvent(MediaEvent.MEDIA_PAUSED, new WeakReference<MediaItem>(mediaItem));
                        break;
                    case MediaPlayer.Event.Stopped:
                        buffering = false;
                        mediaItem.setPlaying(false);
                        mediaItem.setLastPosition(getManager().getMediaPlayer().getTime());
                        // While a retry chain runs, the stops issued by retryConnection are not
                        // reported as MEDIA_STOPPED.
                        if(networkRetryCount == 0){
                            getManager().notifyEvent(MediaEvent.MEDIA_STOPPED, new WeakReference<MediaItem>(mediaItem));
                        }
                        break;
                    case MediaPlayer.Event.EndReached:
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener] EndReached");
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener] getTime =" + getManager().getMediaPlayer().getTime());
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener] getLength =" + getManager().getMediaPlayer().getLength());
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener] getPosition=" + getManager().getMediaPlayer().getPosition());

                        mediaItem.setPlaying(false);
                        // An end within 500 ms of the media length counts as a real end. For
                        // example, length 120000 and time 119600 gives 120000 <= 120100 and
                        // MEDIA_END, while time 60000 counts as a dropped connection and starts
                        // the retry chain with the count at 1.
                        if(getManager().getMediaPlayer().getLength() <= getManager().getMediaPlayer().getTime() + 500 ){
                            getManager().notifyEvent(MediaEvent.MEDIA_END, new WeakReference<MediaItem>(mediaItem));
                        }else{
                            // Clearing the flag lets the five-second tick reload the stream again,
                            // unless Buffering or Playing arrives in between.
                            buffering = false;
                            getManager().notifyEvent(MediaEvent.MEDIA_NETWORK_RETRY, new WeakReference<MediaItem>(mediaItem));
                            networkRetryCount++;
                            retryConnection();
                        }
                        break;
                    // Errors are only reported and do not start the retry chain.
                    case MediaPlayer.Event.EncounteredError:
                        Logger.log("EBSPlayer", "[NewsWorker][MyPlayerListener][onEvent] EncounteredError");
                        getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, new WeakReference<MediaItem>(mediaItem));
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        // Each time change overwrites the saved seek time, so it follows the live
                        // position.
                        processTime();
                        getManager().notifyEvent(MediaEvent.MEDIA_TIME_CHANGE, new WeakReference<MediaItem>(mediaItem));
                        break;
                }
            } catch (NullPointerException e) {
                // Any null met while handling an event, such as a manager or player that is
                // already gone, becomes MEDIA_PLAY_ERROR and a stop of the player if one still
                // exists.
                if (getManager() != null) {
                    // The cast selects the WeakReference overload of notifyEvent, because a bare
                    // null would be ambiguous between the MediaItem and WeakReference overloads.
                    getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, (WeakReference<MediaItem>) null);

                    if(getManager().getLibVLC()!=null && getManager().getMediaPlayer()!=null) {
                        getManager().getMediaPlayer().stop();
                    }
                }
            }
        }
    }
}
