/*
 * Parses a notice push response into a GetNotiPushDto. Each flag is set only when its key exists,
 * and the item fields are read from result_set only when data_exists is true. A JSON error is
 * printed, and the DTO is returned with whatever was set before it.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.GetNotiPushDto;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotiPushParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString){
		
		GetNotiPushDto getNotiPushDto = new GetNotiPushDto();	
		JSONObject jso;	
		try {
			Logger.log("VodApp", "[GetPushInfoParser][parse] start : " + jsonString);
			jso = new JSONObject(jsonString);				
			
			if(jso.has("status"))
				getNotiPushDto.setStatus(jso.getBoolean("status"));
			if(jso.has("data_exists"))
				getNotiPushDto.setDataExists(jso.getBoolean("data_exists"));
			
			if(getNotiPushDto.getDataExists())
			{
				// When data_exists is true, a missing result_set throws here, leaving only the
				// flags set.
				JSONObject objResultSet = jso.getJSONObject("result_set");
				if (objResultSet.has("mngSno") )
					getNotiPushDto.setSerialNo(objResultSet.getString("mngSno"));
				if (objResultSet.has("title") )
					getNotiPushDto.setTitle(objResultSet.getString("title"));
				// The exp key fills the description field.
				if (objResultSet.has("exp") )
					getNotiPushDto.setDescription(objResultSet.getString("exp"));
				if (objResultSet.has("url") )
					getNotiPushDto.setUrl(objResultSet.getString("url"));
			}
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
			
		return getNotiPushDto;
		
		
	}
	
}
