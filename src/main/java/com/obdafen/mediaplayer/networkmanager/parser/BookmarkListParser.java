/*
 * Builds a BookmarkListDto from a bookmark list response, with one entry per result_set element in
 * array order, read only when data_exists is true. JSON errors are swallowed without logging, and
 * the entries added so far are returned.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.BookmarkListDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkListParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parseBookmarkList(jsonString);
	}
	public BookmarkListDto parseBookmarkList(String jsonString) {
		
		BookmarkListDto dto = new BookmarkListDto();	
		
		try {
			Logger.log("VodApp", "[BookmarkListParser][parse] start : " + jsonString);	
			JSONObject jso = new JSONObject(jsonString);		
						
			// A missing status throws here, so the list stays empty.
			dto.setStatus(jso.getBoolean("status"));			
			
			JSONArray list;
			if(jso.optBoolean("data_exists", false) && jso.has("result_set")){
				list = jso.getJSONArray("result_set");			
										
				if(list != null && list.length() > 0){
					
					for(int i = 0; i < list.length(); i++){
				
						JSONObject obj = list.getJSONObject(i);
						
						// Absent numbers become -1 and absent path parts become empty strings,
						// which leaves a thumbnail of just the bare prefix.
						dto.addBookmark(obj.optLong("mngSno", -1), obj.optLong("playTime", -1), obj.optString("thmnlFilePathNm", ""), obj.optString("thmnlFileLogcNm", "") );
					}
					
				}
			}
			
			
		} catch (JSONException e) {			
		}
			
		return dto;
		
	}
	
}
