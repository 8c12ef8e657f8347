/*
 * Parses a bookmark save response into a BookMarkDto, reading bookmarkId, playTime and
 * thumbnailUrl from the top level when each is present.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.BookMarkDto;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveBookMarkParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parseSaveBookMark(jsonString);
	}
	public BookMarkDto parseSaveBookMark(String jsonString) {
		
		BookMarkDto dto = new BookMarkDto();	
		
		try {
			Logger.log("VodApp", "[SaveBookMarkParser][parse] start : " + jsonString);	
			JSONObject jso = new JSONObject(jsonString);				
						
			// status is required: if it is missing, the exception skips the optional fields and
			// the DTO is returned with its defaults.
			dto.setStatus(jso.getBoolean("status"));			
			
			if(jso.has("bookmarkId"))
				dto.setBookmarkId(jso.getString("bookmarkId"));
			// getLong throws on a value that is not numeric, which ends the parse with only the
			// earlier fields set.
			if(jso.has("playTime"))
				dto.setPlayTime(jso.getLong("playTime"));
			if(jso.has("thumbnailUrl"))
				dto.setThumbnailUrl(jso.getString("thumbnailUrl"));
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
			
		return dto;
		
	}
	
}
