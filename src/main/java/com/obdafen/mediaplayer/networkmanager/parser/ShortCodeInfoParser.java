/*
 * Parses a short code response into a ShortCodeInfoDto. status and data_exists are required, and
 * when data exists, all five fields of result_set are required too. A JSON error is printed, and
 * the DTO keeps the values set so far, with unset strings left at their empty defaults.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeInfoDto;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortCodeInfoParser  implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parseShortCodeInfo(jsonString);
	}
	
	public ShortCodeInfoDto parseShortCodeInfo(String jsonString){
		
		ShortCodeInfoDto shortCodeInfoDto = new ShortCodeInfoDto();
		JSONObject jso;		
		
		try {
			Logger.log("VodApp", "[ShortCodeInfoParser][parse] start : " + jsonString);
			jso = new JSONObject(jsonString);				
			
			shortCodeInfoDto.setStatus(jso.getBoolean("status"));
			shortCodeInfoDto.setDataExists(jso.getBoolean("data_exists"));			

			if(shortCodeInfoDto.getDataExists())
			{
				JSONObject jsonResultSet = jso.getJSONObject("result_set");

				// The fields are copied in this order, so a missing key keeps every earlier field
				// and leaves the later ones empty.
				shortCodeInfoDto.setCdId(jsonResultSet.getString("cdId"));
				shortCodeInfoDto.setCdTitle(jsonResultSet.getString("cdTitle"));
				shortCodeInfoDto.setCdExp(jsonResultSet.getString("cdExp"));
				shortCodeInfoDto.setCdUrl(jsonResultSet.getString("cdUrl"));
				shortCodeInfoDto.setLinkDsCd(jsonResultSet.getString("linkDsCd"));

			}
				
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return shortCodeInfoDto;
	}
}
