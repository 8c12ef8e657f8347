package com.obdafen.mediaplayer.model;

/**
 * A video offered on the end screen to play next.
 */
public class VideoItem {
    public String link;
    public boolean available;
    public String thumbnailUrl;
    public String subTitle;
    public String programTitle;
}
