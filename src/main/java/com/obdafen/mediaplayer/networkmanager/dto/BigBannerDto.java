/*
 * Holds one banner record that BigBannerParser fills: two flags from the response envelope, plus
 * string fields copied from its result_set object. Each field starts at its Java default, so a
 * flag that is never set reads false and a string that is never set reads null. The exp and fileDs
 * fields have setters but no getter in this class.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class BigBannerDto extends BaseDto {

	private static final long serialVersionUID = 960614556535069966L;
	
	/**
	 * Set from the response's status key, and stays false when that key is absent.
	 */
	private boolean status;
	private boolean dataExists;

	private String title;	
	private String exp;
	private String linkDsCd;
	private String viewSetYn;
	private String url;
	private String fileDs;
	private String imgUrl;
	
	private String bannerId;
	
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public boolean getDataExists() {
		return dataExists;
	}
	public void setDataExists(boolean dataExists) {
		this.dataExists = dataExists;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getLinkDsCd() {
		return linkDsCd;
	}
	public void setLinkDsCd(String linkDsCd) {
		this.linkDsCd = linkDsCd;
	}
	public String getViewSetYn() {
		return viewSetYn;
	}
	public void setViewSetYn(String viewSetYn) {
		this.viewSetYn = viewSetYn;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setFileDs(String fileDs) {
		this.fileDs = fileDs;
	}
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getBannerId() {
		return bannerId;
	}
	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}
	
	
}
