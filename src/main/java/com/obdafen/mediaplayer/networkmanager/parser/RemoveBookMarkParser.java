/*
 * Ignores the response string and returns a fresh BookMarkDto with every field at its default, so
 * each call yields the same empty result.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.BookMarkDto;

public class RemoveBookMarkParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parseRemoveBookMark(jsonString);
	}
	public BookMarkDto parseRemoveBookMark(String jsonString) {
		
		BookMarkDto dto = new BookMarkDto();	
			
		return dto;
		
	}
	
}
