package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Stand-in for libvlc-android's MediaPlayer (see LibVLC), with the members the player calls. It
 * keeps the player's state (libvlc_state_t: 0 nothing special, 1 opening, 2 buffering, 3 playing,
 * 4 paused, 5 stopped, 6 ended, 7 error) and sends the events a player sends for each call, on the
 * main looper, to the listener set at the time they are delivered:
 * play: Opening, then, once the media (see Media) and its first segment are read, Buffering and
 * Playing, or EncounteredError when they can't be; while playing, TimeChanged every 250 ms of the
 * main looper's clock, the time moving at the rate set; EndReached at the end of on-demand media,
 * or earlier when a segment (or a live playlist's reload) can't be read: the stream dropped.
 * pause: Paused; play again: Playing. stop: Stopped. setMedia stops without an event, as libvlc's
 * set_media does. Media and segments are read on the looper's thread as playback reaches them, so
 * a Robolectric test moves playback on with the looper's clock (ShadowLooper.idleFor).
 */
public class MediaPlayer {
    /** A player event; its type is one of the constants (libvlc_event_e values). */
    public static class Event extends VLCEvent {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;

        private final float buffering;

        Event(int type, float buffering) {
            super(type);
            this.buffering = buffering;
        }

        /** How much of the buffer is filled, in percent, for a Buffering event. */
        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    private static final int NOTHING_SPECIAL = 0;
    private static final int OPENING = 1;
    private static final int BUFFERING = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    private static final int ENDED = 6;
    private static final int ERROR = 7;
    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener listener;
    private Media media;
    private int state = NOTHING_SPECIAL;
    private long time;
    private float rate = 1f;
    /** The segment being played; -1 before the first is read. */
    private int segment = -1;

    private final Runnable open = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (state != OPENING) return;
                if (!media.isParsed()) media.parse(1);
                if (!media.isParsed() || !enterSegment()) {
                    state = ERROR;
                    send(Event.EncounteredError, 0f);
                    return;
                }
                state = BUFFERING;
                send(Event.Buffering, 100f);
                state = PLAYING;
                send(Event.Playing, 0f);
                handler.postDelayed(tick, TICK_MS);
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (state != PLAYING) return;
                time += (long) (TICK_MS * rate);
                if (!media.isLive() && time >= media.getDuration()) {
                    time = media.getDuration();
                    state = ENDED;
                    send(Event.EndReached, 0f);
                    return;
                }
                if (!enterSegment()) {
                    state = ENDED;
                    send(Event.EndReached, 0f);
                    return;
                }
                send(Event.TimeChanged, 0f);
                handler.postDelayed(tick, TICK_MS);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public synchronized void setMedia(Media media) {
        handler.removeCallbacks(open);
        handler.removeCallbacks(tick);
        this.media = media;
        state = NOTHING_SPECIAL;
        time = 0;
        segment = -1;
    }

    public synchronized void play() {
        if (media == null || state == OPENING || state == BUFFERING || state == PLAYING) return;
        if (state == PAUSED) {
            state = PLAYING;
            send(Event.Playing, 0f);
            handler.postDelayed(tick, TICK_MS);
            return;
        }
        state = OPENING;
        time = 0;
        segment = -1;
        send(Event.Opening, 0f);
        handler.post(open);
    }

    public synchronized void pause() {
        if (state != PLAYING && state != BUFFERING) return;
        handler.removeCallbacks(tick);
        state = PAUSED;
        send(Event.Paused, 0f);
    }

    public synchronized void stop() {
        if (state == NOTHING_SPECIAL || state == STOPPED) return;
        handler.removeCallbacks(open);
        handler.removeCallbacks(tick);
        state = STOPPED;
        send(Event.Stopped, 0f);
    }

    public synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        media = null;
        state = NOTHING_SPECIAL;
    }

    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized boolean isPlaying() {
        return state == PLAYING || state == BUFFERING;
    }

    public synchronized boolean isSeekable() {
        return media != null && media.isParsed() && !media.isLive();
    }

    /** The length of on-demand media in milliseconds; 0 for live media or before it is read. */
    public synchronized long getLength() {
        return isSeekable() ? media.getDuration() : 0;
    }

    public synchronized long getTime() {
        return time;
    }

    public synchronized void setTime(long time) {
        if (media == null) return;
        long length = getLength();
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
    }

    public synchronized float getPosition() {
        long length = getLength();
        return length > 0 ? (float) time / length : 0f;
    }

    public synchronized void setPosition(float position) {
        long length = getLength();
        if (length > 0) setTime((long) (position * length));
    }

    public synchronized void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Reads the segment that holds the time when it is not the one being played, reloading a live
     * playlist whose segments are used up; false when that fails.
     */
    private boolean enterSegment() {
        int index = segmentAt(time);
        if (index < 0 && media.isLive()) {
            if (!media.reload()) return false;
            index = segmentAt(time);
        }
        if (index < 0) return false;
        if (index == segment) return true;
        segment = index;
        return media.readSegment(index);
    }

    private int segmentAt(long at) {
        long end = 0;
        for (int i = 0; i < media.getSegmentCount(); i++) {
            end += media.getSegmentLength(i);
            if (at < end) return i;
        }
        return -1;
    }

    private void send(int type, float buffering) {
        final Event event = new Event(type, buffering);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener current;
                synchronized (MediaPlayer.this) {
                    current = listener;
                }
                if (current != null) current.onEvent(event);
            }
        });
    }

    /** The video output: it keeps the view to draw on and whether it is attached. */
    private static class VideoOutput implements IVLCVout {
        private SurfaceView view;
        private boolean attached;

        @Override
        public synchronized void setVideoView(SurfaceView view) {
            this.view = view;
        }

        @Override
        public synchronized void attachViews() {
            if (view == null) throw new IllegalStateException("no video view set");
            attached = true;
        }

        @Override
        public synchronized void detachViews() {
            attached = false;
        }

        @Override
        public synchronized boolean areViewsAttached() {
            return attached;
        }
    }
}
