package com.obdafen.mediaplayer.networkmanager.dto;

/**
 * User id and chosen categories. The strings start empty rather than null, so callers get an empty
 * string when data_exists was false.
 */
public class PersonalCategoryListDto extends BaseDto {

	private static final long serialVersionUID = 7387847586315198749L;

	private boolean status = false;
	private boolean dataExists = false;
	/**
	 * Holds only the decrypted id. It stays empty when isSecure was not Y or decryption failed.
	 */
	private String userId = "";
	private String settedCategories = "";
	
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
	 * @return the dataExists
	 */
	public boolean getDataExists() {
		return dataExists;
	}
	/**
	 * @param dataExists the dataExists to set
	 */
	public void setDataExists(boolean dataExists) {
		this.dataExists = dataExists;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the settedCategories
	 */
	public String getSettedCategories() {
		return settedCategories;
	}
	/**
	 * @param settedCategories the settedCategories to set
	 */
	public void setSettedCategories(String settedCategories) {
		this.settedCategories = settedCategories;
	}
	
	
}
