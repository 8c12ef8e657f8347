/*
 * Carries one notice push item (serial number, title, description and url) plus the status and
 * data-exists flags. GetNotiPushParser fills the item fields only when data exists.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class GetNotiPushDto extends BaseDto {

	private static final long serialVersionUID = 4083179976109001436L;
	private String serialNo;
	private String title;
	private String description;
	private String url;
	
	/**
	 * GetNotiPushParser checks this before reading any item field, so those fields stay null while
	 * it is false.
	 */
	private boolean dataExists = false;
	private boolean status = false;
	
	public void setDataExists(boolean dataExists){
		this.dataExists = dataExists;
	}
	
	public boolean getDataExists(){
		return this.dataExists;
	}
	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setStatus(boolean status){
		this.status = status;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
