/*
 * A default media worker in which every call succeeds without doing anything. The lifecycle calls
 * return MEDIA_SUCCESS, getMediaInfo returns null, the bookmark calls return false, and setSpeed
 * and release do nothing. Subclasses override only what they support. Subclasses share the stopped
 * flag and the manager reference, so setManager has to run before getManager is used.
 */
package com.obdafen.mediaplayer.manager;

import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;

import java.io.File;

public class BasicWorker {
	/**
	 * Subclasses set this on release so that later player events can be ignored.
	 */
	protected boolean stopped = false;
	private IMediaWorker manager;
	
	protected IMediaWorker getManager() {
		return manager;
	}

	protected void setManager(IMediaWorker manager) {
		this.manager = manager;
	}
	
	public MediaResult open(String url) {
		return MediaResult.MEDIA_SUCCESS;
	}
	
	public MediaResult initialize(QualityLevel selectType, PlaybackSpeed selectSpeed) {
		
		return MediaResult.MEDIA_SUCCESS;
	}
	
	public MediaResult resume() {
		
		return MediaResult.MEDIA_SUCCESS;
	}
	
	public MediaResult pause() {
		
		return  MediaResult.MEDIA_SUCCESS;
	}
	
	public MediaResult stop() {
		return  MediaResult.MEDIA_SUCCESS;
	}
	
	public MediaResult replay() {
		return  MediaResult.MEDIA_SUCCESS;
	}

	public ChannelGuide getMediaInfo() {
		return null;
	}
	
	public void setSpeed(PlaybackSpeed selectSpeed) {
	}
	
	public boolean setBookmark(long startoffset, File fileToWrite) {
		return false;
	}
 
	public boolean removeBookmark(String bookmarkId) {
		return false;
	}

	public void release()
	{
	}
}
