/*
 * Collects the bookmark entries parsed from a list response, and builds each entry's thumbnail
 * address from a file path and a file name. addBookmark appends in call order, and getBookmarkData
 * reads back by that same zero-based index.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class BookmarkListDto extends BaseDto {
	private boolean status;
	private ArrayList<BookmarkListData> bookmarkList = new ArrayList<BookmarkListData>();
	
	/**
	 * Throws IndexOutOfBoundsException for an index below zero, or at or above getBookmarkCount().
	 */
	public BookmarkListData getBookmarkData( int index ){
		return bookmarkList.get(index);		
	}
	
	public void addBookmark(long mngSno, long playTime, String filePath, String fileLogcName ) {
		BookmarkListData bookmark = new BookmarkListData();
		bookmark.mngSno = mngSno;
		bookmark.playTime = playTime;
		bookmark.setThumbnailUrl(filePath, fileLogcName);
		
		bookmarkList.add(bookmark);
	}
	
	public int getBookmarkCount() {
		return bookmarkList.size();
	}
	
	public void setStatus(boolean status){
		this.status = status;
	}
	public class BookmarkListData implements Serializable {
		public long mngSno;
		public long playTime;		
		private String thumbnailUrl;
		
		public void setThumbnailUrl(String filePath, String fileLogcName) {
			// Plain concatenation with no separator added, so filePath must carry its own slashes;
			// "/a/" and "b.jpg" give the prefix followed by "/a/b.jpg".
			this.thumbnailUrl = "http://static.media.example/images" + filePath + fileLogcName;
		}
		
		public String getThumbnailUrl(){
			return this.thumbnailUrl;
		}
	}
}
