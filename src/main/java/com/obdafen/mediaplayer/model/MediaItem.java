package com.obdafen.mediaplayer.model;

/**
 * One playable item, live or on demand, with its playback state.
 */
public class MediaItem {
    private boolean playing;
    private long currentTime;
    private long duration;
    private float buffering;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The playing position in milliseconds. */
    public long getPosition() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /** The length in milliseconds, 0 while unknown. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getBuffering() {
        return buffering;
    }

    public void setBuffering(float buffering) {
        this.buffering = buffering;
    }

    /** Works out the time left to play, in milliseconds; negative once past the end. */
    public long updateRemainingTime() {
        return getDuration() - getPosition();
    }
}
