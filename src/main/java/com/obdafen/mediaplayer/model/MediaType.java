package com.obdafen.mediaplayer.model;

/**
 * The kind of content the player holds. Its value travels as the videoType of a video page: 1
 * for a lecture (VOD) link, 2 for a live channel.
 */
public enum MediaType {
    MEDIA_NONE(0),
    MEDIA_ON_AIR(2),
    MEDIA_SINGLE_STREAMING(1),
    MEDIA_LIST_STREAMING(3),
    MEDIA_NEWS_STREAMING(4),
    MEDIA_DOWNLOAD_PLAY(5);

    private final int value;

    MediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
