/*
 * Declares no fields, so an instance carries only its type.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class UserLogUpdateDto extends BaseDto{

	private static final long serialVersionUID = 4977279200324037324L;

}
