/*
 * Parses a channel guide response into a ChannelGuide, which the parse signature requires to be a
 * BaseDto. A null or empty string, or a status of false, gives null. Otherwise a guide is created,
 * and each element of channel_set becomes one Channel added in array order. Optional channel keys
 * fall back to empty strings, zero or false. Every Exception is caught after the guide exists, so
 * a failure partway through the list returns the guide with the channels added so far.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>ChannelList JSON Parser</p>
 */
public class ChannelListParser implements ApiParser {
	
	@Override
	public BaseDto parse(String channelJson) {
		return parseChannelList(channelJson);
	}
	public ChannelGuide parseChannelList(String channelJson) {
		// Returns before any parsing, so callers must handle null for empty input as well as for a
		// failed status.
		if(channelJson==null || channelJson.equals("")) return null;
		
		Logger.log("OnAirApp", "[ChannelListParser][parse] parameter =" + channelJson);
		
		ChannelGuide channelGuide = null;
		
		try {
			
			JSONObject jObject = new JSONObject(channelJson);
			
			// status 확인 여부
			boolean status = jObject.getBoolean("status");
			if(status==false) return null; // 실패 
			
			channelGuide = new ChannelGuide();				
			// selectChannel is required; if it is missing, the guide is still returned, but it
			// holds no channels.
			channelGuide.setSelectChannel(jObject.getString("selectChannel"));

			JSONArray channelSets = null;
			if(jObject.has("channel_set"))
				channelSets = jObject.getJSONArray("channel_set");
			
			if(channelSets != null) {
				for(int i=0; i<channelSets.length(); i++){
					JSONObject jObjectChannel = channelSets.getJSONObject(i);
					
					// channel_code and displayChannel are both required; if either is missing, the
					// loop ends and only the earlier channels are kept.
					String channelCode = jObjectChannel.getString("channel_code");
					String displayName = jObjectChannel.getString("displayChannel");						
					
					String pgmTitle = "";
					if(jObjectChannel.has("programTitle"))
						pgmTitle = jObjectChannel.getString("programTitle");
					String subtitle = "";
					if(jObjectChannel.has("subtitle"))
						subtitle = jObjectChannel.getString("subtitle");
					String startTime = "";
					if(jObjectChannel.has("startTime"))
						startTime = jObjectChannel.getString("startTime");
					String endTime = "";
					if(jObjectChannel.has("endTime"))
						endTime = jObjectChannel.getString("endTime");
					String url = "";
					if(jObjectChannel.has("url"))
						url = jObjectChannel.getString("url");
					String imageUrl = "";
					if(jObjectChannel.has("image_url"))
						imageUrl = jObjectChannel.getString("image_url");
					int restrictCode = 0;
					if(jObjectChannel.has("restrictCode"))
						restrictCode = jObjectChannel.getInt("restrictCode");
					
					boolean notDisplay = false;
					if(jObjectChannel.has("notdisplay"))
						notDisplay = jObjectChannel.getBoolean("notdisplay");
	
					Channel channel = new Channel(channelCode, displayName, startTime, endTime, url, imageUrl, pgmTitle, subtitle, restrictCode, notDisplay);
	
					channelGuide.addChannel(channel);					
				}
			}		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelGuide;
		
	}

}
