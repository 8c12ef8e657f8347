/*
 * Holds a user's push settings from the push info response: two agreement values kept as the exact
 * strings the server sends, and a same-mobile-id flag. Both envelope flags default to false, so a
 * response that lacks them reads as failed and empty.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class GetPushInfoDto extends BaseDto {

	private static final long serialVersionUID = 4083179976109001436L;
	private boolean status = false;
	private boolean dataExists = false;
	private String rcvAgree;
	private String nightRcvAgree;
	/**
	 * Stays false unless result_set carries isSameMobId.
	 */
	private boolean sameMobileId;
	
	public boolean getStatus(){
		return status;
	}
	
	public void setStatus(boolean status){
		this.status = status;
	}
	
	public boolean getDataExists(){
		return dataExists;
	}
	
	public void setDataExists(boolean dataExists){
		this.dataExists = dataExists;
	}
	
	public String getRcvAgree() {
		return rcvAgree;
	}

	public void setRcvAgree(String rcvAgree) {
		this.rcvAgree = rcvAgree;
	}
	
	public String getNightRcvAgree() {
		return nightRcvAgree;
	}

	public void setNightRcvAgree(String nightRcvAgree) {
		this.nightRcvAgree = nightRcvAgree;
	}

	public boolean getSameMobileId() {
		return sameMobileId;
	}

	public void setSameMobileId(boolean sameMobileId) {
		this.sameMobileId = sameMobileId;
	}
}
