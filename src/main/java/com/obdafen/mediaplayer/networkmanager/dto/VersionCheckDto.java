package com.obdafen.mediaplayer.networkmanager.dto;

/**
 * Version check result. Flags default to false and strings to empty, so a result where nothing is
 * set reads as no update and no required update.
 */
public class VersionCheckDto extends BaseDto{

	private static final long serialVersionUID = 335473963371010644L;

	private boolean status = false;
	/**
	 * Kept apart from status, and nothing here ties the two together.
	 */
	private boolean updateAvailable = false;
	private String latestVersion = "";
	private String updateUrl = "";
	private boolean mustUpdate = false;

	
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getLatestVersion() {
		return latestVersion;
	}
	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public boolean getMustUpdate() {
		return mustUpdate;
	}
	public void setMustUpdate(boolean mustUpdate) {
		this.mustUpdate = mustUpdate;
	}
	public boolean getUpdateAvailable() {
		return updateAvailable;
	}
	public void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}
	
}
