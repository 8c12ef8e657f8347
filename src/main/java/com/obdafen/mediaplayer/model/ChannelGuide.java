package com.obdafen.mediaplayer.model;

import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;

import java.util.ArrayList;

/**
 * The live channels with what each airs now, and the channel that is selected.
 */
public class ChannelGuide extends BaseDto {
    private final ArrayList<Channel> channels = new ArrayList<Channel>();
    private String selectedChannelCode;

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
}
