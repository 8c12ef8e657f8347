package com.obdafen.mediaplayer.model;

/**
 * One caption of a SAMI file: its text and the time it starts, in milliseconds.
 */
public class CaptionCue {
    private final long startTime;
    private final String text;

    public CaptionCue(long startTime, String text) {
        this.startTime = startTime;
        this.text = text;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }
}
