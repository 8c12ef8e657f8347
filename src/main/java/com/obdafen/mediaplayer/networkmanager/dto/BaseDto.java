package com.obdafen.mediaplayer.networkmanager.dto;

import java.io.Serializable;

/**
 * <p>Dto Class</p>
 */
public abstract class BaseDto implements Serializable {
	
}
