package com.obdafen.mediaplayer.networkmanager.dto;

/**
 * Details of a short code lookup. Every string defaults to empty. The parser fills them in the
 * order cdId, cdTitle, cdExp, cdUrl, linkDsCd, so a missing key leaves that field and the later
 * ones empty.
 */
public class ShortCodeInfoDto extends BaseDto {

	private static final long serialVersionUID = -4660426555461132090L;
	
	private boolean status = false;
	private boolean dataExists = false;

	private String cdId = "";
	private String cdTitle = "";
	private String cdExp = "";
	private String cdUrl = "";
	private String linkDsCd = "";
	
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
	 * @param cdId the cdId to set
	 */
	public void setCdId(String cdId) {
		this.cdId = cdId;
	}
	/**
	 * @param cdTitle the cdTitle to set
	 */
	public void setCdTitle(String cdTitle) {
		this.cdTitle = cdTitle;
	}
	/**
	 * @param cdExp the cdExp to set
	 */
	public void setCdExp(String cdExp) {
		this.cdExp = cdExp;
	}
	/**
	 * @return the cdUrl
	 */
	public String getCdUrl() {
		return cdUrl;
	}
	/**
	 * @param cdUrl the cdUrl to set
	 */
	public void setCdUrl(String cdUrl) {
		this.cdUrl = cdUrl;
	}
	/**
	 * @return the linkDsCd
	 */
	public String getLinkDsCd() {
		return linkDsCd;
	}
	/**
	 * @param linkDsCd the linkDsCd to set
	 */
	public void setLinkDsCd(String linkDsCd) {
		this.linkDsCd = linkDsCd;
	}
	
	
}
