package com.obdafen.mediaplayer.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A live channel and the programme it airs now, from the channel guide. Programme times are
 * "HH:mm" of a broadcast day that starts at 06:00, so 24:00 to 29:59 are the hours after midnight.
 * Without a programme (no times) or without a stream the channel has no signal.
 */
public class Channel extends MediaItem {
    private static final int DAY_START_HOUR = 6;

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

    public int getRestrictCode() {
        return restrictCode;
    }

    public boolean getNotDisplay() {
        return notDisplay;
    }

    public boolean isNoSignal() {
        return minutes(startTime) < 0 || minutes(endTime) < 0 || streamUrl == null || streamUrl.isEmpty();
    }

    /** The hour the programme ends, 24 to 29 after midnight; -1 without a programme. */
    public int getEndHour() {
        int end = minutes(endTime);
        return end < 0 ? -1 : end / 60;
    }

    public int getEndMinute() {
        int end = minutes(endTime);
        return end < 0 ? -1 : end % 60;
    }

    /** The programme's length in milliseconds; 0 without a programme. */
    @Override
    public long getDuration() {
        if (isNoSignal()) return 0;
        return (minutes(endTime) - minutes(startTime)) * 60000L;
    }

    /** How far into the programme it is now, in milliseconds. */
    @Override
    public long getPosition() {
        if (isNoSignal()) return 0;
        return now() - minutes(startTime) * 60000L;
    }

    public String getPlayTimeText() {
        return clockText(startTime);
    }

    public String getEndTimeText() {
        return clockText(endTime);
    }

    /** Minutes since 00:00 of the broadcast day, or -1 when the text is no "HH:mm". */
    private static int minutes(String time) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) return -1;
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Now, in milliseconds since 00:00 of the broadcast day. */
    private static long now() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < DAY_START_HOUR) hour += 24;
        return ((hour * 60L + cal.get(Calendar.MINUTE)) * 60L + cal.get(Calendar.SECOND)) * 1000L
                + cal.get(Calendar.MILLISECOND);
    }

    /** A broadcast time as a clock shows it: "25:30" is "01:30". */
    private static String clockText(String time) {
        int value = minutes(time);
        return value < 0 ? "" : String.format(Locale.US, "%02d:%02d", value / 60 % 24, value % 60);
    }
}
