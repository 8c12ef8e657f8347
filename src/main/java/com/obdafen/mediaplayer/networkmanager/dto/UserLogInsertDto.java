/*
 * Carries one log string, which is null until setLog is called; nothing here checks or changes its
 * contents.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class UserLogInsertDto extends BaseDto {

	private static final long serialVersionUID = -2887992620660233307L;

	private String log;

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
