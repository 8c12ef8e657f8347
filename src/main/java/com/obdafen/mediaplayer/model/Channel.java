package com.obdafen.mediaplayer.model;

/**
 * A live channel and the programme it airs now, from the channel guide.
 */
public class Channel extends MediaItem {
    private final String channelCode;
    private final String channelName;
    private final String startTime;
    private final String endTime;
    private final String streamUrl;
    private final String imageUrl;
    private final String programTitle;
    private final String subtitle;
    private final int restrictCode;
    private final boolean notDisplay;

    public Channel(String channelCode, String channelName, String startTime, String endTime, String streamUrl,
                   String imageUrl, String programTitle, String subtitle, int restrictCode, boolean notDisplay) {
        this.channelCode = channelCode;
        this.channelName = channelName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.streamUrl = streamUrl;
        this.imageUrl = imageUrl;
        this.programTitle = programTitle;
        this.subtitle = subtitle;
        this.restrictCode = restrictCode;
        this.notDisplay = notDisplay;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getProgramTitle() {
        return programTitle;
    }
}
