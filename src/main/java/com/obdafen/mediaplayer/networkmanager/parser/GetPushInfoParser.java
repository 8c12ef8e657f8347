/*
 * Parses a push settings response into a GetPushInfoDto. Each flag is set only when its key
 * exists, and result_set is read whatever data_exists says. Each setting is copied only if its key
 * is present. A JSON error is printed, and the partly filled DTO is still returned.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.GetPushInfoDto;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPushInfoParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		
		GetPushInfoDto getPushInfoDto = new GetPushInfoDto();	
		JSONObject jso;
		try {
			Logger.log("VodApp", "[GetPushInfoParser][parse] start : " + jsonString);
			jso = new JSONObject(jsonString);
			
			if(jso.has("status"))
				getPushInfoDto.setStatus(jso.getBoolean("status"));
			if(jso.has("data_exists"))
				getPushInfoDto.setDataExists(jso.getBoolean("data_exists"));
			
			// A missing result_set throws here, so the settings stay unset while the flags read
			// above are kept.
			JSONObject objResultSet = jso.getJSONObject("result_set");
			if (objResultSet != null) {
				if (objResultSet.has("rcvAgree")) {
					getPushInfoDto.setRcvAgree(objResultSet.getString("rcvAgree"));
				}

				if (objResultSet.has("nightRcvAgree")) {
					getPushInfoDto.setNightRcvAgree(objResultSet.getString("nightRcvAgree"));
				}
				
				if (objResultSet.has("isSameMobId")) {
					getPushInfoDto.setSameMobileId(objResultSet.getBoolean("isSameMobId"));
				}
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}			
		
		return getPushInfoDto;
		
		
	}
	
}
