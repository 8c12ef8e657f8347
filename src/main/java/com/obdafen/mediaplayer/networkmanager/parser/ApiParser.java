/*
 * Turns one raw response string into a BaseDto; each parser in this package implements it.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;

public interface ApiParser {
	public BaseDto parse(String response);
}
