/*
 * Result of a bookmark save or remove call. SaveBookMarkParser fills it from the response, while
 * RemoveBookMarkParser returns it with every field at its default.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

public class BookMarkDto extends BaseDto {

	private static final long serialVersionUID = -6784006095797430638L;
	private boolean status;
	private String bookmarkId;
	private String thumbnailUrl;
	/**
	 * Copied straight from the response as a long, so it keeps whatever unit the server sends.
	 */
	private long playTime;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public String getBookmarkId() {
		return bookmarkId;
	}
	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	
	
}
