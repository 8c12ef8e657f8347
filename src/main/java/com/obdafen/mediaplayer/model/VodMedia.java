package com.obdafen.mediaplayer.model;

import com.obdafen.mediaplayer.ui.util.PlayerUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * An on-demand item (a lecture, a news clip or a downloaded file): its ids, its stream address per
 * quality, its captions, whether the user may watch all of it or a preview, and its playback
 * state (quality, speed, positions, bookmarks, the caption shown now).
 */
public class VodMedia extends MediaItem {
    private final String title;
    private final String courseId;
    private final String stepId;
    private final String lectId;
    private final int playType;
    private final EnumMap<QualityLevel, String> urls = new EnumMap<QualityLevel, String>(QualityLevel.class);
    private final ArrayList<CaptionItem> captions = new ArrayList<CaptionItem>();
    private final ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
    private final ArrayList<VideoItem> nextPlayItems = new ArrayList<VideoItem>();
    private VideoItem nextItem;
    private boolean fullAccess;
    private boolean unlimited;
    private boolean locked;
    private QualityLevel quality;
    private PlaybackSpeed speed = PlaybackSpeed.SPEED_1;
    private long resumePosition;
    private long lastPosition;
    private long seekTime;
    private String caption = "";

    /**
     * playType 1 plays the lowest quality that has an address, 2 or more the normal quality.
     */
    public VodMedia(String title, String courseId, String stepId, String lectId, int playType) {
        this.title = title;
        this.courseId = courseId;
        this.stepId = stepId;
        this.lectId = lectId;
        this.playType = playType;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getLectId() {
        return lectId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setUrl(QualityLevel quality, String url) {
        urls.put(quality, url);
    }

    /** The stream address of a quality, or null. */
    public String getUrl(QualityLevel quality) {
        return quality == null ? null : urls.get(quality);
    }

    /** The qualities that have an address, lowest first, each with its address. */
    public ArrayList<CaptionItem> getQualityList() {
        ArrayList<CaptionItem> list = new ArrayList<CaptionItem>();
        for (QualityLevel level : QualityLevel.values()) {
            String url = urls.get(level);
            if (url != null && !url.isEmpty()) list.add(new CaptionItem(level, url));
        }
        return list;
    }

    public QualityLevel getQuality() {
        return quality;
    }

    public void setQuality(QualityLevel quality) {
        this.quality = quality;
    }

    public PlaybackSpeed getSpeed() {
        return speed;
    }

    public void setSpeed(PlaybackSpeed speed) {
        this.speed = speed;
    }

    /** fullAccess: the user may watch it all (bought); unlimited: it is free to all. */
    public void setAccess(boolean fullAccess, boolean unlimited) {
        this.fullAccess = fullAccess;
        this.unlimited = unlimited;
    }

    public boolean isFullAccess() {
        return fullAccess;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Where playback starts when the item opens (watching resumed), in milliseconds. */
    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    /** Where playback was paused or stopped last. */
    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /** Where the next opening of the stream seeks to; 0 for none. */
    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public String getPositionText() {
        return PlayerUtils.formatTime((int) getPosition());
    }

    public String getDurationText() {
        return PlayerUtils.formatTime((int) getDuration());
    }

    public boolean hasCaption() {
        return !captions.isEmpty();
    }

    /** The caption files, the first one shown. */
    public ArrayList<CaptionItem> getCaptions() {
        return captions;
    }

    /** The caption text to show now. */
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** The bookmarks, in time order. */
    public ArrayList<BookmarkItem> getBookmarks() {
        return bookmarks;
    }

    public VideoItem getNextItem() {
        return nextItem;
    }

    public void setNextItem(VideoItem nextItem) {
        this.nextItem = nextItem;
    }

    /** The further videos offered after this one. */
    public List<VideoItem> getNextPlayItems() {
        return nextPlayItems;
    }
}
