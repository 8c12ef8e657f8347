/*
 * Carries only a success flag, which reads false until setSuccess(true) is called on the instance.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class StandardResultDto extends BaseDto{
	private static final long serialVersionUID = -8688550612957465745L;

	private boolean success;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
