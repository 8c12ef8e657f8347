package com.obdafen.mediaplayer.model;

/**
 * The playback speeds offered, with the rate each gives the player.
 */
public enum PlaybackSpeed {
    SPEED_1(1.0f),
    SPEED_2(1.5f),
    SPEED_4(2.0f);

    private final float rate;

    PlaybackSpeed(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }
}
