package com.obdafen.mediaplayer.model;

import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;

import java.util.ArrayList;

/**
 * The live channels with what each airs now, and the channel that is selected.
 */
public class ChannelGuide extends BaseDto {
    private final ArrayList<Channel> channels = new ArrayList<Channel>();
    private String selectedChannelCode;

    /** Takes the selection the server gives, whether or not the guide holds that channel. */
    public void setSelectChannel(String channelCode) {
        selectedChannelCode = channelCode;
    }

    public String getSelectedChannelCode() {
        return selectedChannelCode;
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    public int getCount() {
        return channels.size();
    }

    public Channel getChannel(int index) {
        return channels.get(index);
    }

    /** The channel with this code, or null. */
    public Channel getChannel(String channelCode) {
        for (Channel channel : channels) {
            if (channel.getChannelCode().equals(channelCode)) return channel;
        }
        return null;
    }

    /** Selects a channel of the guide; a code the guide lacks leaves the selection as it is. */
    public void selectChannel(String channelCode) {
        if (getChannel(channelCode) != null) selectedChannelCode = channelCode;
    }

    /** The selected channel, or null. */
    public Channel getMediaItem() {
        return getChannel(selectedChannelCode);
    }

    /** The index of the selected channel, or -1. */
    public int getSelectedPosition() {
        return channels.indexOf(getMediaItem());
    }
}
