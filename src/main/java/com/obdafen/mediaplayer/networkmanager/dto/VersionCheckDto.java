package com.obdafen.mediaplayer.networkmanager.dto;

/**
 * Version check result. Flags default to false and strings to empty, so a result where nothing is
 * set reads as no update and no notice.
 */
public class VersionCheckDto extends BaseDto{

	private static final long serialVersionUID = 335473963371010644L;

	private boolean updateAvailable = false;
	/**
	 * Kept apart from updateAvailable, and nothing here ties the two together.
	 */
	private boolean forceUpdate = false;
	private String latestVersion = "";
	private String updateUrl = "";
	private boolean hasNotice = false;

	
	public boolean getUpdateAvailable() {
		return updateAvailable;
	}
	public void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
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
	public boolean getHasNotice() {
		return hasNotice;
	}
	public void setHasNotice(boolean hasNotice) {
		this.hasNotice = hasNotice;
	}
	public boolean getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	
}
