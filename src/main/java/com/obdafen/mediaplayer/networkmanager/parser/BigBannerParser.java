/*
 * Parses a banner response string into a BigBannerDto. It reads the top-level status and
 * data_exists flags first, and reads result_set only when data_exists is true, copying each key
 * that is present. Any JSON error is printed, and the DTO is returned with whatever was set before
 * the error, so a JSON failure gives defaults rather than an exception.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.BigBannerDto;

import org.json.JSONException;
import org.json.JSONObject;

public class BigBannerParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parseBigBanner(jsonString);
	}
	
	public BigBannerDto parseBigBanner(String jsonString){
		
		BigBannerDto bigBannerDto = new BigBannerDto();	
		JSONObject jso;	
		try {
			Logger.log("VodApp", "[BigBannerParser][parse] start : " + jsonString);
			jso = new JSONObject(jsonString);				
			
			if(jso.has("status"))
				bigBannerDto.setStatus(jso.getBoolean("status"));
			if(jso.has("data_exists"))
				bigBannerDto.setDataExists(jso.getBoolean("data_exists"));
			
			// Tests the flag that was just set, so a missing data_exists key means result_set is
			// never touched.
			if(bigBannerDto.getDataExists())
			{
				// Throws JSONException if result_set is missing or is not an object; the flags
				// already set are kept in the returned DTO.
				JSONObject objResultSet = jso.getJSONObject("result_set");
				if (objResultSet.has("title") )
					bigBannerDto.setTitle(objResultSet.getString("title"));
				if (objResultSet.has("exp") )
					bigBannerDto.setExp(objResultSet.getString("exp"));
				if (objResultSet.has("linkDsCd") )
					bigBannerDto.setLinkDsCd(objResultSet.getString("linkDsCd"));
				if (objResultSet.has("viewSetYn") )
					bigBannerDto.setViewSetYn(objResultSet.getString("viewSetYn"));
				if (objResultSet.has("url") )
					bigBannerDto.setUrl(objResultSet.getString("url"));
				if (objResultSet.has("fileDs") )
					bigBannerDto.setFileDs(objResultSet.getString("fileDs"));
				if (objResultSet.has("imgUrl") )
					bigBannerDto.setImgUrl(objResultSet.getString("imgUrl"));
				if(objResultSet.has("banner_id"))
					bigBannerDto.setBannerId(objResultSet.getString("banner_id"));
			}
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
			
		return bigBannerDto;
		
		
	}
	
}
