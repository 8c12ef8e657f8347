package com.obdafen.mediaplayer.model;

/**
 * A bookmark of a lecture: its server id, its time in milliseconds and its thumbnail.
 */
public class BookmarkItem {
    private final String id;
    private final long playTime;
    private final String thumbnailUrl;

    public BookmarkItem(String id, long playTime, String thumbnailUrl) {
        this.id = id;
        this.playTime = playTime;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
