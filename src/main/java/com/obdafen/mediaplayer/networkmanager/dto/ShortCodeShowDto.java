package com.obdafen.mediaplayer.networkmanager.dto;

/**
 * Status flag plus a content string. Content stays null until setContent is called.
 */
public class ShortCodeShowDto extends BaseDto {

	private static final long serialVersionUID = -6183131486654103925L;
	
	private boolean status;
	private String content;
	
	/**
	 * @return the status
	 */
	public boolean getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
