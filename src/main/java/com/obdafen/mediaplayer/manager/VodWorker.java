/*
 * Plays one VOD item through the manager's LibVLC player and reports its progress to the manager
 * and the server. The constructor registers a player listener and starts a background thread that
 * picks a URL, starts caption loading, sets the Media, announces that the media is open and then
 * loads bookmarks. Player events update the VodMedia's state and notify the manager. When the kids
 * zone limit is on, they also take watch time off a daily allowance kept in AppPreferences, and an
 * early EndReached starts a reconnect chain that checks back every 5 seconds. resume, pause, stop
 * and processTime send hit and watch logs through NetowrkManager, and the bookmark methods decrypt
 * the login id with the device key before calling the server. State shared across threads includes
 * captionReady (a gate between the open thread and the caption parser), retryCount and buffering
 * (for the reconnect chain) and the inherited stopped flag, which silences events after release.
 */
package com.obdafen.mediaplayer.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AppVersion;
import com.obdafen.common.util.Cipher;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.BookmarkItem;
import com.obdafen.mediaplayer.model.KidsZoneReason;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.BookMarkDto;
import com.obdafen.mediaplayer.networkmanager.dto.BookmarkListDto;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

/**
 * VOD 재생 처리
 */
public class VodWorker extends BasicWorker {

    /**
     * Taken from the manager in the constructor. It may be null, and then the kids zone limit
     * stays off.
     */
    private PlayerConfig config = null;
    /**
     * Read once from the config in the constructor. Every deduction from the watch allowance and
     * every resetDailyTime call depends on it.
     */
    private boolean limitEnabled = false;
    /**
     * Wall-clock time in milliseconds when the current charging interval began, with 0 meaning no
     * time is being charged. Each TimeChanged deduction moves it forward to the tick's time so
     * intervals never overlap.
     */
    private long playStartTime = 0l;
    /**
     * Held in milliseconds. resetDailyTime loads it, and Paused, Stopped, EndReached and
     * TimeChanged reduce it. It can go below zero before the TimeChanged branch stores 0.
     */
    private long remainingLimit = 0l;    // 남은 시청가능 시간
    /**
     * 0 means no reconnect chain is running. While it is non-zero, Stopped does not report
     * MEDIA_STOPPED and initialize does not report MEDIA_UPDATED, so the restarts stay silent.
     */
    private int retryCount = 0; // 연결 재시도 횟수 (5초 간격, 최대 4회)
    /**
     * Stays true until the first Playing event. Until then, initialize does not announce
     * MEDIA_UPDATED.
     */
    private boolean firstLoad = true;
    /**
     * Set true by Buffering and Playing, and set false by Stopped and by an early EndReached. The
     * reconnect timer starts another attempt only while it is still false.
     */
    private boolean buffering = false;
    /**
     * Gate between the open thread and the caption callbacks: each side sets it to true if it
     * finds it false, and sends the opened event if it finds it already true. Whichever side
     * finishes second therefore sends the opened event, and it is sent once.
     */
    private boolean captionReady = false;   // caption 준비 완료
    /**
     * Player length captured at each Playing event. It is the basis for the 15% reference point,
     * and while it is 0 that reference point is 0.
     */
    private long mediaLength;
    /**
     * Keeps processTime to at most one progress log between resume calls. resume clears it.
     */
    private boolean progressReported = false;
    /**
     * Set by resume. The watch logs report (now - watchStartTime) / 1000 as whole seconds.
     */
    private long watchStartTime = 0;

    /**
     * The item being played, cast from the constructor's argument. Its URLs, captions and
     * bookmarks are read from it, and player events write their state into it.
     */
    private VodMedia vodMedia;
    /**
     * The last Media built by openMedia, initialize or replay. Each of them releases its reference
     * right after setMedia and parse.
     */
    private Media media;
    /**
     * Created only when the item has captions. It is set to null when captions are skipped or
     * fail, so every use checks for null.
     */
    private CaptionAdapter captionAdapter = null;
    /**
     * onCaptionParsed, onCaptionNotFound and onCaptionError each pass through the captionReady
     * gate. The two failure callbacks also drop the adapter and report a caption error event.
     */
    private CaptionAdapterListener captionListener = new CaptionAdapterListener() {     // 문자열 자막 처리 리스너
        @Override
        public void onCaptionParsed() {
            // The opened event is MEDIA_OPENED for full or unlimited access and
            // PARTIAL_MEDIA_OPENED otherwise. It is sent here only if the open thread has already
            // finished.
            if(captionReady) {
                if (vodMedia.isFullAccess() || vodMedia.isUnlimited()) {
                    getManager().notifyEvent(MediaEvent.MEDIA_OPENED, vodMedia);
                } else {
                    getManager().notifyEvent(MediaEvent.PARTIAL_MEDIA_OPENED, vodMedia);
                }
            } else {
                captionReady = true;
            }
        }

        @Override
        public void onCaptionNotFound() {
            // With the adapter gone, later startSync and stopSync calls are skipped.
            captionAdapter = null;
            if(captionReady) {
                if (vodMedia.isFullAccess() || vodMedia.isUnlimited()) {
                    getManager().notifyEvent(MediaEvent.MEDIA_OPENED, vodMedia);
                } else {
                    getManager().notifyEvent(MediaEvent.PARTIAL_MEDIA_OPENED, vodMedia);
                }
            } else {
                captionReady = true;
            }
            // When this callback comes second, the opened event goes out before this error. When
            // it comes first, only the error is sent from here.
            getManager().notifyEvent(MediaEvent.MEDIA_ERROR_CAPTION_OPEN, vodMedia);
        }

        @Override
        public void onCaptionError() {
            // Handled like the not-found case, but the reported event is
            // MEDIA_ERROR_CAPTION_PARSING.
            captionAdapter = null;
            if(captionReady) {
                if (vodMedia.isFullAccess() || vodMedia.isUnlimited()) {
                    getManager().notifyEvent(MediaEvent.MEDIA_OPENED, vodMedia);
                } else {
                    getManager().notifyEvent(MediaEvent.PARTIAL_MEDIA_OPENED, vodMedia);
                }
            } else {
                captionReady = true;
            }
            getManager().notifyEvent(MediaEvent.MEDIA_ERROR_CAPTION_PARSING, vodMedia);
        }

        @Override
        public void onCaptionFound() {

        }

        @Override
        public long getPosition() {
            // Returns 0 when the manager, LibVLC or player is gone, so caption sync reads it as the
            // start of the media.
            if(getManager() != null && getManager().getLibVLC() != null && getManager().getMediaPlayer() != null) {
                return getManager().getMediaPlayer().getTime();
            } else {
                return 0;
            }
        }

        @Override
        public Context getContext() {
            // Returns null under the same conditions as getPosition, so the adapter gets no
            // context once the player is gone.
            if(getManager() != null && getManager().getLibVLC() != null && getManager().getMediaPlayer() != null) {
                return getManager().getContext();
            } else {
                return null;
            }
        }

        @Override
        public void onCaptionChanged(String caption) {
            // The caption is stored and shown only while the player is playing. Changes during a
            // pause are dropped, not queued.
            if(getManager() != null && getManager().getLibVLC() != null && getManager().getMediaPlayer() != null) {
                if(getManager().getMediaPlayer().isPlaying() && vodMedia != null) {
                    vodMedia.setCaption(caption);
                    getManager().notifyEvent(MediaEvent.MEDIA_DISPLAY_CAPTION, new WeakReference<MediaItem>(vodMedia));
                }
            }

        }
    };

    /**
     * Casts every LibVLC event to MediaPlayer.Event and handles it on the thread that delivers it.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        @Override
        public void onEvent(VLCEvent vlcEvent) {
            handleEvent((MediaPlayer.Event)vlcEvent);
        }


        /**
         * MediaPlayer의 재생중 발생하는 각종 이벤트에 대한 핸들러
         * @param event 재생중 발생한 이벤트
         */
        public void handleEvent(MediaPlayer.Event event) {
            Logger.log("EBSPlayer", "[VodWorker][MyPlayerListener][onEvent] event type = " + event.type);

            // Once release sets stopped, events still arriving from the player are ignored.
            if(stopped) {
                return;
            }

            // A NullPointerException from a missing manager, player or item is caught below. The
            // catch reports MEDIA_PLAY_ERROR with no item and stops the player if it is still
            // there.
            try {
                switch (event.type) {
                    case MediaPlayer.Event.Opening:
                        Logger.log("EBSPlayer", "[VodWorker][MyPlayerListener][onEvent] duration=" + media.getDuration());
                        vodMedia.setPlaying(true);
                        // 이어보기 위치로 이동
                        if (vodMedia.getResumePosition() > 0L && getManager().getMediaPlayer().isSeekable()) {
                            float length = getManager().getMediaPlayer().getLength();
                            if (length == 0.0F) {
                                getManager().getMediaPlayer().setTime(vodMedia.getResumePosition());
                            } else {
                                getManager().getMediaPlayer().setPosition(vodMedia.getResumePosition() / length);
                            }
                        }
                        // The current time is set back to 0 here. Later TimeChanged events,
                        // through processTime, replace it with the player's real time.
                        vodMedia.setCurrentTime(0L);
                        break;
                    case MediaPlayer.Event.Buffering:
                        // Tells a pending reconnect check that the stream has answered, so it
                        // starts no further attempt.
                        buffering = true;
                        Logger.log("EBSPlayer", "[VodWorker][MyPlayerListener][onEvent] Buffering = " + event.getBuffering());
                        vodMedia.setBuffering(event.getBuffering());
                        getManager().notifyEvent(MediaEvent.MEDIA_BUFFERING, new WeakReference<MediaItem>(vodMedia));
                        break;
                    case MediaPlayer.Event.Playing:
                        // Playing also counts as a response for the reconnect check. Together with
                        // the reset of retryCount below, it ends the reconnect chain.
                        buffering = true;
                        if (captionAdapter != null) {
                            captionAdapter.startSync();
                        }
                        // The watch clock starts only with the limit on and a positive daily
                        // limit, from the allowance stored now (a kids time reset since gives the
                        // whole limit). Every deduction below checks playStartTime != 0, so
                        // nothing is deducted otherwise.
                        if (limitEnabled && AppPreferences.getInstance().getWatchLimit() > 0) {
                            resetDailyTime();
                            playStartTime = System.currentTimeMillis();
                        }
                        vodMedia.setPlaying(true);
                        vodMedia.setCurrentTime(0);
                        // The duration and mediaLength both take the player's length at this
                        // moment.
                        vodMedia.setDuration(getManager().getMediaPlayer().getLength());
                        mediaLength = getManager().getMediaPlayer().getLength();
                        if (firstLoad) {
                            // Only after this do initialize calls announce MEDIA_UPDATED.
                            firstLoad = false;
                        }
                        Logger.log("EBSPlayer", "[VodWorker][MyPlayerListener][onEvent] duration : " + getManager().getMediaPlayer().getLength());
                        getManager().notifyEvent(MediaEvent.MEDIA_PLAYED, new WeakReference<MediaItem>(vodMedia));
                        // With the count back to 0, a pending timer check returns at once, and
                        // Stopped reports MEDIA_STOPPED again.
                        retryCount = 0;
                        break;
                    case MediaPlayer.Event.Paused:
                        // Closes the charging interval. For example, with 600000 ms left and play
                        // started 90000 ms ago, 510000 is stored with the current time. Nothing is
                        // stored if the result is 0 or less.
                        if (limitEnabled && playStartTime != 0l) {
                            long currTime = System.currentTimeMillis();
                            remainingLimit -= (currTime - playStartTime);
                            playStartTime = 0l;
                            if (remainingLimit > 0) {
                                AppPreferences.getInstance().setLastWatchTime(currTime);
                                AppPreferences.getInstance().setRemainingWatchTime(remainingLimit);
                            }
                        }
                        vodMedia.setPlaying(false);
                        // Stores the position where the player stopped.
                        vodMedia.setLastPosition(getManager().getMediaPlayer().getTime());
                        getManager().notifyEvent(MediaEvent.MEDIA_PAUSED, new WeakReference<MediaItem>(vodMedia));

                        break;
                    case MediaPlayer.Event.Stopped:
                        buffering = false;
                        // Same deduction as Paused.
                        if (limitEnabled && playStartTime != 0l) {
                            long currTime = System.currentTimeMillis();
                            remainingLimit -= (currTime - playStartTime);
                            playStartTime = 0l;
                            if (remainingLimit > 0) {
                                AppPreferences.getInstance().setLastWatchTime(currTime);
                                AppPreferences.getInstance().setRemainingWatchTime(remainingLimit);
                            }
                        }
                        vodMedia.setPlaying(false);
                        vodMedia.setLastPosition(getManager().getMediaPlayer().getTime());
                        // While a reconnect chain is counting, stops are not reported to the
                        // manager.
                        if(retryCount == 0) {
                            getManager().notifyEvent(MediaEvent.MEDIA_STOPPED, new WeakReference<MediaItem>(vodMedia));
                        }
                        break;
                    case MediaPlayer.Event.EndReached:
                        // Same deduction as Paused.
                        if (limitEnabled && playStartTime != 0l) {
                            long currTime = System.currentTimeMillis();
                            remainingLimit -= (currTime - playStartTime);
                            playStartTime = 0l;
                            if (remainingLimit > 0) {
                                AppPreferences.getInstance().setLastWatchTime(currTime);
                                AppPreferences.getInstance().setRemainingWatchTime(remainingLimit);
                            }
                        }
                        vodMedia.setPlaying(false);

                        // 끝까지 재생되지 않았으면 연결 재시도
                        if (getManager().getMediaPlayer().getTime() + 500 < getManager().getMediaPlayer().getLength()) {
                            buffering = false;
                            getManager().notifyEvent(MediaEvent.MEDIA_NETWORK_RETRY, new WeakReference<MediaItem>(vodMedia));
                            // The first early end raises the count to 1 and starts the chain.
                            // tryConnection then restarts the player right away, and the timer
                            // checks back later.
                            retryCount++;
                            tryConnection();
                        } else {
                            getManager().notifyEvent(MediaEvent.MEDIA_END, new WeakReference<MediaItem>(vodMedia));
                        }
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        Logger.log("EBSPlayer", "[VodWorker][MyPlayerListener][onEvent] EncounteredError");
                        // Only reported; this path does not start a reconnect.
                        getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR, new WeakReference<MediaItem>(vodMedia));
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        // Every tick charges the time since the last tick and starts a new
                        // interval, so the stored allowance is kept current. For example, with
                        // 2000 ms left, a tick 1500 ms later stores 500, and a tick 800 ms after
                        // that reaches -300, so 0 is stored and the expiry is reported once.
                        if (limitEnabled && playStartTime != 0l) {
                            long currTime = System.currentTimeMillis();
                            remainingLimit = remainingLimit - (currTime - playStartTime);

                            if (remainingLimit > 0) {
                                AppPreferences.getInstance().setLastWatchTime(currTime);
                                AppPreferences.getInstance().setRemainingWatchTime(remainingLimit);
                                playStartTime = currTime;
                            } else {
                                // Once the allowance reaches 0 or below, 0 is stored, the
                                // config is told the limit expired, and the clock stops so it
                                // is told once.
                                AppPreferences.getInstance().setLastWatchTime(currTime);
                                AppPreferences.getInstance().setRemainingWatchTime(0l);
                                playStartTime = 0l;
                                getManager().getConfig().onKidsZoneEvent(KidsZoneReason.KIDSZONE_EXPIRED);
                            }
                        }
                        // Runs on every tick, with or without the limit. It records the player
                        // time and may send the one-time progress log.
                        processTime();
                        getManager().notifyEvent(MediaEvent.MEDIA_TIME_CHANGE, new WeakReference<MediaItem>(vodMedia));
                        break;
                    default:
                        break;
                }

            } catch(java.lang.NullPointerException e) {
                // With no manager, the error is swallowed without any report.
                if(getManager() != null) {
                    getManager().notifyEvent(MediaEvent.MEDIA_PLAY_ERROR , (WeakReference<MediaItem>) null);
                    if (getManager().getLibVLC() != null && getManager().getMediaPlayer() != null) {
                        getManager().getMediaPlayer().stop();
                    }
                }
            }

        }
    }

    /**
     * The single listener instance that the constructor registers on the player.
     */
    private MediaPlayer.EventListener eventListener = new MyPlayerListener();

    /**
     * 생성자
     */
    public VodWorker(MediaManager manager, MediaItem media) {
        // The manager must be set first, since everything below reaches the player through
        // getManager().
        super.setManager(manager);

        // The item must be a VodMedia; any other MediaItem makes this cast throw.
        this.vodMedia = (VodMedia) media;
        // The adapter is created here, but openMedia decides whether it is loaded or dropped.
        if(vodMedia.hasCaption()) {
            captionAdapter = new CaptionAdapter();
        }
        // mediaPlayer 설정
        manager.getMediaPlayer().setEventListener(eventListener);
        // A null config leaves the kids zone limit off for this worker.
        config = manager.getConfig();
        if(config != null) {
            limitEnabled = config.isKidsZoneLimitEnabled();
        } else {
            limitEnabled = false;
        }

        // Returns at once. Opening continues on a background thread, so player and caption events
        // can arrive after the constructor has returned.
        openMedia();
    }

    /**
     * Work runs on a new thread in this order: clear bookmarks, load the allowance, set the Media,
     * send the opened event through the gate, then load bookmarks. Each early return ends the
     * thread with no opened event and no bookmark load. A play type below 1 sets no Media, and the
     * opened event then depends on captionReady's current value.
     */
    private void openMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is emptied and announced first, so the UI never shows the previous
                // item's bookmarks while the new list loads.
                vodMedia.getBookmarks().clear();
                getManager().notifyEvent(MediaEvent.MEDIA_BOOKMARK_CHANGED, new WeakReference<MediaItem>(vodMedia));

                if(config != null && limitEnabled) {
                    // Loads the day's remaining allowance before any Playing event can charge
                    // against it.
                    resetDailyTime();
                }

                // Play type 1 takes the first quality, from low up to ultra high, whose URL
                // is set. An exception leaves uri null.
                if (vodMedia.getPlayType() == 1) {

                    Uri uri = null;

                    try {
                        if(!TextUtils.isEmpty(vodMedia.getUrl(QualityLevel.QUALITY_LOW))) {
                            uri = Uri.parse(vodMedia.getUrl(QualityLevel.QUALITY_LOW));
                        } else if(!TextUtils.isEmpty(vodMedia.getUrl(QualityLevel.QUALITY_NORMAL))) {
                            uri = Uri.parse(vodMedia.getUrl(QualityLevel.QUALITY_NORMAL));
                        } else if(!TextUtils.isEmpty(vodMedia.getUrl(QualityLevel.QUALITY_HIGH))) {
                            uri = Uri.parse(vodMedia.getUrl(QualityLevel.QUALITY_HIGH));
                        } else if(!TextUtils.isEmpty(vodMedia.getUrl(QualityLevel.QUALITY_ULTRA_HIGH))) {
                            uri = Uri.parse(vodMedia.getUrl(QualityLevel.QUALITY_ULTRA_HIGH));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only http, https, mms and rtsp addresses are opened. A null or other URI
                    // ends the thread here.
                    if (uri == null || !(uri.toString().startsWith("http:") || uri.toString().startsWith("https:") || uri.toString().startsWith("mms:") || uri.toString().startsWith("rtsp:"))) {
                        return;
                    }

                    if (getManager() == null || getManager().getLibVLC() == null || getManager().getMediaPlayer() == null) {
                        return;
                    }

                    // 자막 초기화
                    captionReady = false;
                    // Only the first caption's path is used. An empty path counts as having no
                    // captions.
                    if (vodMedia.hasCaption() && vodMedia.getCaptions().size() > 0 && !vodMedia.getCaptions().get(0).getPath().isEmpty()) {
                        captionAdapter.setPath(vodMedia.getCaptions().get(0).getPath());
                        captionAdapter.setListener(captionListener);
                        captionAdapter.load();
                    } else {
                        captionReady = true;
                        captionAdapter = null;
                    }

                    media = new Media(getManager().getLibVLC(), uri);
                    getManager().getMediaPlayer().setMedia(media);
                    // The duration is read below only if parsing has finished.
                    media.parse(1);

                    // 재생 duration 추출
                    if (media.isParsed()) {
                        vodMedia.setDuration(media.getDuration());
                    }

                    Logger.log("EBSPlayer", "[VodWorker][VodWorker] duration="+ media.getDuration());

                    media.release();

                } else if (vodMedia.getPlayType() >= 2 && (vodMedia.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("http:") ||
                        vodMedia.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("https:") ||
                        vodMedia.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("mms:") ||
                        vodMedia.getUrl(QualityLevel.QUALITY_NORMAL).startsWith("rtsp:"))) {
                    // Play types of 2 and above always use the normal-quality URL, whose scheme
                    // the branch condition has already checked.
                    Uri uri = Uri.parse(vodMedia.getUrl(QualityLevel.QUALITY_NORMAL));

                    if (getManager() == null || getManager().getLibVLC() == null || getManager().getMediaPlayer() == null) {
                        return;
                    }

                    // 자막 초기화
                    captionReady = false;
                    if (vodMedia.hasCaption() && vodMedia.getCaptions().size() > 0 && !vodMedia.getCaptions().get(0).getPath().isEmpty()) {
                        captionAdapter.setPath(vodMedia.getCaptions().get(0).getPath());
                        captionAdapter.setListener(captionListener);
                        captionAdapter.load();
                    } else {
                        captionReady = true;
                        captionAdapter = null;
                    }

                    media = new Media(getManager().getLibVLC(), uri);
                    getManager().getMediaPlayer().setMedia(media);
                    media.parse(1);

                    // 재생 duration 추출
                    if (media.isParsed()) {
                        vodMedia.setDuration(media.getDuration());
                    }

                    Logger.log("EBSPlayer", "[VodWorker][VodWorker] duration=" + media.getDuration());

                    media.release();
                }

                // 타입에 따라 notify로 표시 변경
                if (captionReady) {
                    if (vodMedia.isFullAccess() || vodMedia.isUnlimited()) {
                        getManager().notifyEvent(MediaEvent.MEDIA_OPENED, vodMedia);
                    } else {
                        getManager().notifyEvent(MediaEvent.PARTIAL_MEDIA_OPENED, vodMedia);
                    }
                } else {
                    captionReady = true;
                }

                // Runs after the opened event. Its result arrives later through the network
                // callback.
                loadBookmarks();
            }
        }).start();
    }
    /**
     * 컨텐츠 재생을 위한 초기화 작업 : 재생 파라미터 체크 및 설정
     * @return 초기화 결과
     */
    @Override
    public MediaResult initialize(QualityLevel selectType, PlaybackSpeed selectSpeed) {
        // Prepares the chosen quality without starting playback. It returns
        // MEDIA_INVALID_PARAMETER for a missing item, an empty URL or an unsupported scheme, and
        // MEDIA_INITIALIZE_FAIL if building the Media throws.
        Logger.log("EBSPlayer", "[VodWorker][initializeMedia] start : selectType=" + selectType + ", selectSpeed=" + selectSpeed);
        // 1.재생 파라미터 체크 및 설정
        if (vodMedia == null) {
            Logger.log("EBSPlayer", "[VodWorker][initializeMedia] media is null");
            return MediaResult.MEDIA_INVALID_PARAMETER;
        }

        // The quality and speed are stored before the URL is checked, so a rejected choice still
        // stays on the item.
        vodMedia.setQuality(selectType);
        vodMedia.setSpeed(selectSpeed);

        if (vodMedia.getUrl(selectType) == null || vodMedia.getUrl(selectType).equals("")) {
            return MediaResult.MEDIA_INVALID_PARAMETER;
        }
        Logger.log("EBSPlayer", "[VodWorker][initializeMedia] url to play :" + vodMedia.getUrl(selectType));

        // 2. VLC 재생 - 초기화
        try {

            if (!(vodMedia.getUrl(selectType).startsWith("http:") || vodMedia.getUrl(selectType).startsWith("https:") ||
                    vodMedia.getUrl(selectType).startsWith("mms:")  || vodMedia.getUrl(selectType).startsWith("rtsp:"))) {
                Logger.log("EBSPlayer", "[VodWorker][initializeMedia] malformed url");
                return MediaResult.MEDIA_INVALID_PARAMETER;
            }

            Uri uri = Uri.parse(vodMedia.getUrl(selectType));

            // The Media is set but not played. tryConnection calls play right after this method.
            media = new Media(getManager().getLibVLC(), uri);
            getManager().getMediaPlayer().setMedia(media);
            media.parse(1);

            media.release();

            vodMedia.setPlaying(false);

            if(vodMedia.getResumePosition() > 0) {
                // Seeds the shown time with the resume point, before the Opening event performs
                // the actual seek.
                vodMedia.setCurrentTime(vodMedia.getResumePosition());
            }

            // Announced only after the first Playing event and outside a reconnect chain.
            if(!firstLoad && retryCount == 0) {
                getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, vodMedia);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MediaResult.MEDIA_INITIALIZE_FAIL;
        }

        return MediaResult.MEDIA_SUCCESS;
    }

    /**
     * 처음부터 재생을 시작한다.
     */
    @Override
    public MediaResult replay() {

        // Uses the quality already stored on the item by initialize.
        if (vodMedia.getUrl(vodMedia.getQuality()) == null || vodMedia.getUrl(vodMedia.getQuality()).equals("")) {
            return MediaResult.MEDIA_INVALID_PARAMETER;
        }


        // 2. VLC 재생
        try {

            if (!(vodMedia.getUrl(vodMedia.getQuality()).startsWith("http:") || vodMedia.getUrl(vodMedia.getQuality()).startsWith("https:") ||
                    vodMedia.getUrl(vodMedia.getQuality()).startsWith("mms:") || vodMedia.getUrl(vodMedia.getQuality()).startsWith("rtsp:"))) {
                Logger.log("EBSPlayer", "[VodWorker][initializeMedia] malformed url");
                return MediaResult.MEDIA_INVALID_PARAMETER;
            }

            Uri uri = Uri.parse(vodMedia.getUrl(vodMedia.getQuality()));

            // 재생 재료 준비
            media = new Media(getManager().getLibVLC(), uri);
            getManager().getMediaPlayer().setMedia(media);
            media.parse(1);
            media.release();

            // 재생 데이터 초기화
            vodMedia.setPlaying(false);
            vodMedia.setCurrentTime(0L);

            // 배속 설정
            getManager().getMediaPlayer().setRate(vodMedia.getSpeed().getRate());
            getManager().getMediaPlayer().setTime(0L);   // 처음 부터 재생
            // 재생
            getManager().getMediaPlayer().play();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here gives MEDIA_INVALID_STATE, where initialize would give
            // MEDIA_INITIALIZE_FAIL.
            return MediaResult.MEDIA_INVALID_STATE;
        }

        return MediaResult.MEDIA_SUCCESS;
    }

    @Override
    public void setSpeed(PlaybackSpeed speed) {
        // The base class applies the speed; the item then records it and MEDIA_UPDATED is sent.
        super.setSpeed(speed);
        if(vodMedia != null) {
            vodMedia.setSpeed(speed);
            getManager().notifyEvent(MediaEvent.MEDIA_UPDATED, vodMedia);
        }
    }

    /**
     * 북마크를 설정한다.
     *
     * @param position             position offset in milliseconds from the start
     * @param bookMarkImageCapture 북마크 이미지
     * @return 요청 성공 시 true, 실패 시 false
     */
    @Override
    public boolean setBookmark(long position, File bookMarkImageCapture) {
        Logger.log("EBSPlayer", "[VodWorker][setBookMark] start=" + position);

        // The result is only saveBookmark's return for the request. The list itself changes later,
        // in the network callback.
        if (saveBookmark(position, bookMarkImageCapture)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeBookmark(String bookmarkId) {
        Logger.log("EBSPlayer", "[VodWorker][removeBookMark] start=" + bookmarkId);
        // The result is only deleteBookmark's return for the request. The list changes in the
        // network callback.
        if(deleteBookmark(bookmarkId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 재생을 재개하고 시청 히트로그를 적재한다.
     *
     * @return 재생 작업에 대한 결과코드
     */
    @Override
    public MediaResult resume() {

        // On every resume, a hit log is sent, watchStartTime is restarted for the next watch log
        // and the progress flag is cleared. The base class resume then does the playback.
        if(vodMedia != null) {
            // 시청로그 적재
            Map<String, String> body = new HashMap<String, String>();
            // 로그인했을 경우
            if (AppPreferences.getInstance().isLoggedIn()) {
                String PID = null;

                // If encryption fails, PID stays null and is still put into the body.
                try {
                    Encryptor encryptor = new Encryptor();
                    PID = encryptor.encrypt(AppVersion.getUserId());
                } catch (NoSuchAlgorithmException ex1) {
                    ex1.printStackTrace();
                } catch (NoSuchPaddingException ex2) {
                    ex2.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                body.put("userId", PID);
                body.put("isSecure", "Y");

            }
            body.put("lectId", vodMedia.getLectId());
            body.put("authCd", "");
            // The quality is sent as the code that QualityLevel maps it to.
            body.put("vodType", QualityLevel.getCode(vodMedia.getQuality()));
            body.put("siteDsCd", "TVAPP");

            NetowrkManager.getInstance().loaderSaveVodHitLog(getManager().getContext(), body, new NetowrkManager.DataListener<StandardResultDto>() {
                @Override
                public void onSuccess(StandardResultDto data) {
                    Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodHitLog] onSuccess");
                }

                @Override
                public void onError(String error) {
                    Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodHitLog] onFailed");
                }
            });
            // Together with the cleared flag, this makes the next interval's logs measure from
            // this resume.
            watchStartTime = System.currentTimeMillis();
            progressReported = false;
        }

        return super.resume();
    }


    /**
     * 재생중인 VOD를 멈춘다.
     * @return 재생 작업에 대한 결과코드
     */
    @Override
    public MediaResult pause() {

        // The position and wall time are read before the base pause runs.
        long playTime = getManager().getMediaPlayer().getTime();
        long watchEndTime = System.currentTimeMillis();

        if (captionAdapter != null) {
            captionAdapter.stopSync();
        }

        long lastPlayTime = 0L;

        // 전체 시청 권한이 없으면 전체 길이의 15%를 기준으로 한다.
        lastPlayTime = vodMedia != null && !vodMedia.isFullAccess() && !vodMedia.isUnlimited() ? mediaLength * 15 / 100 : mediaLength;

        // 기준 시점까지 1분 넘게 남았으면 현재 위치로 시청로그 적재
        if (lastPlayTime - playTime > 60 * 1000L) {
            if (vodMedia != null) {
                // 시청로그 적재
                Map<String, String> body = new HashMap<String, String>();
                // 로그인했을 경우
                if (AppPreferences.getInstance().isLoggedIn()) {
                    String PID = null;

                    try {
                        Encryptor encryptor = new Encryptor();
                        PID = encryptor.encrypt(AppVersion.getUserId());
                    } catch (NoSuchAlgorithmException ex1) {
                        ex1.printStackTrace();
                    } catch (NoSuchPaddingException ex2) {
                        ex2.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    body.put("userId", PID);
                    body.put("isSecure", "Y");
                }

                body.put("courseId", vodMedia.getCourseId());
                body.put("stepId", vodMedia.getStepId());
                body.put("lectId", vodMedia.getLectId());
                body.put("enrolSno", "1");
                // Elapsed seconds since resume, truncated to int. The next line truncates the
                // position to seconds the same way.
                body.put("lstContTime", Integer.toString((int) ((watchEndTime - watchStartTime) / 1000)));
                body.put("lstStdyLcn", Integer.toString((int) (playTime / 1000)));
                body.put("ecdFileClsCd", QualityLevel.getCode(vodMedia.getQuality()));
                body.put("cpcseYn", "Y");
                body.put("adminYn", "");
                body.put("siteDsCd", "TVAPP");

                NetowrkManager.getInstance().loaderSaveVodWatchLog(getManager().getContext(), body, new NetowrkManager.DataListener<StandardResultDto>() {
                    @Override
                    public void onSuccess(StandardResultDto data) {
                        Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodWatchLog] onSuccess");
                    }

                    @Override
                    public void onError(String error) {
                        Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodWatchLog] onFailed");
                    }
                });

            }
        } else {
            // 진행률 처리용 시청로그 적재
            processTime();
        }

        // Runs after the log request has been started, whichever branch was taken.
        return super.pause();
    }

    /**
     * 재생중인 VOD를 중지한다.
     * @return 재생 작업에 대한 결과코드
     */
    @Override
    public MediaResult stop() {
        // A stop ends a running reconnect, so its pending check does nothing.
        retryCount = 0;

        // Same reference-point logic as pause.
        long playTime = getManager().getMediaPlayer().getTime();
        long watchEndTime = System.currentTimeMillis();

        if (captionAdapter != null) {
            captionAdapter.stopSync();
        }

        long lastPlayTime = 0L;

        // 전체 시청 권한이 없으면 전체 길이의 15%를 기준으로 한다.
        lastPlayTime = vodMedia != null && !vodMedia.isFullAccess() && !vodMedia.isUnlimited() ? mediaLength * 15 / 100 : mediaLength;

        // 기준 시점까지 1분 넘게 남았으면 현재 위치로 시청로그 적재
        if (lastPlayTime - playTime > 60 * 1000L) {
            if (vodMedia != null) {
            // 시청로그 적재
            Map<String, String> body = new HashMap<String, String>();
            // 로그인했을 경우
            if (AppPreferences.getInstance().isLoggedIn()) {
                String PID = null;

                try {
                    Encryptor encryptor = new Encryptor();
                    PID = encryptor.encrypt(AppVersion.getUserId());
                } catch (NoSuchAlgorithmException ex1) {
                    ex1.printStackTrace();
                } catch (NoSuchPaddingException ex2) {
                    ex2.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                body.put("userId", PID);
                body.put("isSecure", "Y");
            }

            body.put("courseId", vodMedia.getCourseId());
            body.put("stepId", vodMedia.getStepId());
            body.put("lectId", vodMedia.getLectId());
            body.put("enrolSno", "1");
            body.put("lstContTime", Integer.toString((int) ((watchEndTime - watchStartTime) / 1000)));
            body.put("lstStdyLcn", Integer.toString((int) (playTime / 1000)));
            body.put("ecdFileClsCd", QualityLevel.getCode(vodMedia.getQuality()));
            body.put("cpcseYn", "Y");
            body.put("adminYn", "");
            body.put("siteDsCd", "TVAPP");

            NetowrkManager.getInstance().loaderSaveVodWatchLog(getManager().getContext(), body, new NetowrkManager.DataListener<StandardResultDto>() {
                @Override
                public void onSuccess(StandardResultDto data) {
                    Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodWatchLog] onSuccess");
                }

                @Override
                public void onError(String error) {
                    Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodWatchLog] onFailed");
                }
            });

            }
        } else {
            // 진행률 처리용 시청로그 적재
            processTime();
        }

        // The base stop runs after the log request has been started.
        return super.stop();
    }

    @Override
    public void release() {
        // Set first, so player events arriving during teardown are dropped by the listener.
        stopped = true;
        if (captionAdapter != null) {
            captionAdapter.stopSync();
        }
        super.release();
    }

    private void processTime() {
        Logger.log("EBSPlayer", "[VodWorker][processTime] start");
        // Called on every TimeChanged tick and by pause or stop near the reference point. It
        // always records the player's current time on the item.
        long playTime = getManager().getMediaPlayer().getTime();
        vodMedia.setCurrentTime(playTime);

        long watchEndTime = System.currentTimeMillis();

        try {
            Logger.log("EBSPlayer", "[VodWorker][processTime] progress time = " + vodMedia.getPosition());

            // Same reference point as pause and stop: 15% of the length without full or unlimited
            // access.
            long lastPlayTime = vodMedia != null && !vodMedia.isFullAccess() && !vodMedia.isUnlimited() ? mediaLength * 15 / 100 : mediaLength;

            // 기준 시점까지 1분 이내로 남으면 한 번만 진행률 시청로그 적재
            if (!progressReported && (lastPlayTime - playTime) <= 60 * 1000L) {
                // The flag is set before the request is sent, so a failed send is not repeated
                // before the next resume.
                progressReported = true;
                if (vodMedia != null) {
                    // 시청로그 적재
                    Map<String, String> body = new HashMap<String, String>();
                    // 로그인했을 경우
                    if (AppPreferences.getInstance().isLoggedIn()) {
                        String PID = null;

                        try {
                            Encryptor encryptor = new Encryptor();
                            PID = encryptor.encrypt(AppVersion.getUserId());
                        } catch (NoSuchAlgorithmException ex1) {
                            ex1.printStackTrace();
                        } catch (NoSuchPaddingException ex2) {
                            ex2.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        body.put("userId", PID);
                        body.put("isSecure", "Y");
                    }

                    body.put("courseId", vodMedia.getCourseId());
                    body.put("stepId", vodMedia.getStepId());
                    body.put("lectId", vodMedia.getLectId());
                    body.put("enrolSno", "1");
                    body.put("lstContTime", Integer.toString((int) ((watchEndTime - watchStartTime) / 1000)));
                    // progress time에서는 0으로 처리한다.
                    body.put("lstStdyLcn", "0");
                    body.put("ecdFileClsCd", QualityLevel.getCode(vodMedia.getQuality()));
                    body.put("cpcseYn", "Y");
                    body.put("adminYn", "");
                    body.put("siteDsCd", "TVAPP");

                    NetowrkManager.getInstance().loaderSaveVodWatchLog(getManager().getContext(), body,
                            new NetowrkManager.DataListener<StandardResultDto>() {
                                @Override
                                public void onSuccess(StandardResultDto data) {
                                    Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodWatchLog] onSuccess");
                                }

                                @Override
                                public void onError(String error) {
                                    Logger.log("EBSPlayer", "[VodWorker][loaderSaveVodWatchLog] onFailed");
                                }
                            });

                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the log is printed and swallowed, so the event
            // handler continues.
            e.printStackTrace();
        }
    }

    /**
     * 강의 북마크 목록을 불러온다.
     * @return 요청 성공 시 true, 실패 시 false
     */
    private boolean loadBookmarks() {
        // 현재 로그인된 정보 읽어오기

        DeviceInfo.init(getManager().getContext());
        // The login id is stored encrypted with the device key. A missing key or a failed decrypt
        // returns false before any request is made.
        String key = DeviceInfo.getInstance().getDeviceKey();
        String PID = AppPreferences.getInstance().getLoginId();

        if(key == null || key.equals("")) {
            Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] readkey fail");
            return false;
        }

        try {
            PID = new Cipher(key).decrypt(PID);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String lectId = vodMedia.getLectId();

        // The return value is the network manager's result for starting the request; bookmarks
        // arrive in the callback.
        return NetowrkManager.getInstance().loaderLoadBookMarkList(getManager().getContext(), PID, lectId, new NetowrkManager.DataListener<BookmarkListDto>() {
            @Override
            public void onSuccess(BookmarkListDto data) {
                Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] onSuccess");
                // Items are appended in the order the server sends them, onto the list that
                // openMedia cleared.
                if (data.getBookmarkCount() > 0) {
                    for (int i = 0; i < data.getBookmarkCount(); i++) {
                        BookmarkListDto.BookmarkListData bookmarkData = data.getBookmarkData(i);

                        BookmarkItem item = new BookmarkItem(String.valueOf(bookmarkData.mngSno), bookmarkData.playTime, bookmarkData.getThumbnailUrl());

                        vodMedia.getBookmarks().add(item);
                    }
                }
                //Ui Update
                getManager().notifyEvent(MediaEvent.MEDIA_BOOKMARK_CHANGED, new WeakReference<MediaItem>(vodMedia));
            }

            @Override
            public void onError(String error) {
                Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] onFailed");
            }
        });
    }

    /**
     * 강의 북마크를 저장한다.
     * @return 요청 성공 시 true, 실패 시 false
     */
    private boolean saveBookmark(long position, File bookMarkImageCapture) {
        Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] start login");
        // 현재 로그인된 정보 읽어오기

        DeviceInfo.init(getManager().getContext());
        String key = DeviceInfo.getInstance().getDeviceKey();
        String PID = AppPreferences.getInstance().getLoginId();

        if(key == null || key.equals("")) {
            Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] readkey fail");
            return false;
        }

        try {
            PID = new Cipher(key).decrypt(PID);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String lectId = vodMedia.getLectId();

        // Same key and decrypt steps as loadBookmarks. The callback inserts the new bookmark in
        // play-time order.
        return NetowrkManager.getInstance().loaderSaveBookMark(getManager().getContext(), PID, lectId, position, bookMarkImageCapture, new NetowrkManager.DataListener<BookMarkDto>() {
            @Override
            public void onSuccess(BookMarkDto data) {
                Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] onSuccess");

                // 재생 시간 순서에 맞는 위치에 추가
                ArrayList<BookmarkItem> list = vodMedia.getBookmarks();
                boolean inserted = false;

                for(int i = 0; i < list.size(); i++) {
                    // Keeps the list in ascending play time. For example, with 10000 and 30000, a
                    // new 20000 goes to index 1. A time equal to an existing one goes after it.
                    if(list.get(i).getPlayTime() > data.getPlayTime()) {
                        vodMedia.getBookmarks().add(i, new BookmarkItem(data.getBookmarkId(), data.getPlayTime(), data.getThumbnailUrl()));
                        inserted = true;
                        break;
                    }
                }

                if(!inserted) {
                    vodMedia.getBookmarks().add(new BookmarkItem(data.getBookmarkId(), data.getPlayTime(), data.getThumbnailUrl()));
                }

                //Ui Update
                getManager().notifyEvent(MediaEvent.MEDIA_BOOKMARK_CHANGED, new WeakReference<MediaItem>(vodMedia));
            }

            @Override
            public void onError(String error) {
                Logger.log("EBSPlayer", "[VodWorker][SaveBookMark] onFailed");
                // On failure, the list is left unchanged and MEDIA_BOOKMARK_CHANGE_FAIL is sent.
                getManager().notifyEvent(MediaEvent.MEDIA_BOOKMARK_CHANGE_FAIL, new WeakReference<MediaItem>(vodMedia));
            }
        });
    }

    /**
     * 강의 북마크를 삭제한다.
     * @return 요청 성공 시 true, 실패 시 false
     */
    private boolean deleteBookmark(String bookmarkId) {
        Logger.log("EBSPlayer", "[VodWorker][RemoveBookMark] start login");
        // 현재 로그인된 정보 읽어오기

        DeviceInfo.init(getManager().getContext());
        String key = DeviceInfo.getInstance().getDeviceKey();
        String PID = AppPreferences.getInstance().getLoginId();

        if(key == null || key.equals("")) {
            Logger.log("EBSPlayer", "[VodWorker][RemoveBookMark] readkey fail");
            return false;
        }

        try {
            PID = new Cipher(key).decrypt(PID);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        String lectId = vodMedia.getLectId();

        // The server request carries the id. The local list is changed only in the success
        // callback.
        return NetowrkManager.getInstance().loaderRemoveBookMark(getManager().getContext(), PID, lectId, bookmarkId, new NetowrkManager.DataListener<StandardResultDto>() {
            @Override
            public void onSuccess(StandardResultDto data) {
                Logger.log("EBSPlayer", "[VodWorker][RemoveBookMark] onSuccess");
                ArrayList<BookmarkItem> list = vodMedia.getBookmarks();

                // Removes the bookmark with the id that was sent.
                for(int i = 0; i < list.size(); i++) {
                    // Only the first entry with a matching id is removed. If none matches, the
                    // list is unchanged but the event is still sent.
                    if(list.get(i).getId().equals(bookmarkId)) {
                        vodMedia.getBookmarks().remove(i);
                        break;
                    }
                }

                //Ui Update
                getManager().notifyEvent(MediaEvent.MEDIA_BOOKMARK_CHANGED, new WeakReference<MediaItem>(vodMedia));
            }

            @Override
            public void onError(String error) {
                Logger.log("EBSPlayer", "[VodWorker][RemoveBookMark] onFailed");
                // On failure, the list is left unchanged and MEDIA_BOOKMARK_CHANGE_FAIL is sent.
                getManager().notifyEvent(MediaEvent.MEDIA_BOOKMARK_CHANGE_FAIL, new WeakReference<MediaItem>(vodMedia));
            }
        });
    }

    private void resetDailyTime() {
        // 저장된 시청 시간 정보가 있으면 남은 시청가능 시간을 적용하고, 하루 이상 차이가 나면 초기화한다.

        long oldWatchTotalTime = AppPreferences.getInstance().getLastWatchTime();
        // Both stored values at 0 means nothing is stored, and the full limit applies.
        long oldWatchRemainTime = AppPreferences.getInstance().getRemainingWatchTime();
        long newWatchtime = System.currentTimeMillis();

        // Nothing stored, or a day since the last watching: the whole daily limit is given.
        remainingLimit = AppPreferences.getInstance().getWatchLimit();
        if(oldWatchRemainTime != 0 || oldWatchTotalTime != 0) {
            // Example: a last watch 23 hours ago carries the stored allowance over, while one 25
            // hours ago clears both stored values and gives the full limit.
            if(newWatchtime - oldWatchTotalTime >= 86400l * 1000) {
                // 하루 지났으므로 시청량 로그 초기화
                newWatchtime = 0;
                oldWatchTotalTime = 0;
                AppPreferences.getInstance().setLastWatchTime(oldWatchTotalTime);
                AppPreferences.getInstance().setRemainingWatchTime(newWatchtime);
            } else {
                // Within the day the stored allowance is carried over; 0 once it is used up.
                remainingLimit = oldWatchRemainTime;
            }
        }
    }

    /**
     * Stops the player, prepares the same quality and speed again, plays, and schedules one check
     * 5 seconds later. Each check either gives up, starts another attempt or schedules nothing
     * more.
     */
    private void tryConnection() {
        Logger.log("EBSPLAYER", "[VodWorker][tryAndSetConnection] start");

        try {
            // A failing stop is ignored so the restart still happens.
            getManager().getMediaPlayer().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Its result is not checked, so play is called even if initialize rejected the URL.
        initialize(vodMedia.getQuality(), vodMedia.getSpeed());
        getManager().getMediaPlayer().play();

        //연결 시도 후 5초 후에도 재생중을 확인할 수 없으면 재시도 횟수에 따라 다시 시도할 준비(최대 4회)
        Handler connectHandler = new Handler();
        connectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("EBSPLAYER", "[VodWorker][tryAndSetConnection] mNetworkRetryCount=" + retryCount);
                // Starting from 1 at EndReached, three more timer checks without buffering raise
                // it to 4; the next check stops the player and reports MEDIA_NETWORK_RETRY_FAIL.
                // A count of 0 means the chain has ended (Playing or a stop reset it), and a
                // released worker does nothing.
                if (stopped || retryCount == 0) {
                    return;
                }
                // Giving up stops the player and sends MEDIA_NETWORK_RETRY_FAIL. Resetting the
                // count then lets later stops and updates be reported.
                if (retryCount == 4) {
                    try {
                        getManager().getMediaPlayer().stop();
                    } catch (Exception e) {
                    }

                    getManager().notifyEvent(MediaEvent.MEDIA_NETWORK_RETRY_FAIL, new WeakReference<MediaItem>(vodMedia));
                    retryCount = 0;
                } else {
                    retryCount++;

                    // If buffering was seen, no new attempt and no new check are scheduled, and
                    // the count keeps its raised value.
                    if(!buffering) { // 그동안 buffering이 발생하지 않았으면 재시도
                        Logger.log("EBSPLAYER", "[VodWorker][tryAndSetConnection] re-try");
                        tryConnection();
                    }
                }

            }
        }, 5000);
    }


}
