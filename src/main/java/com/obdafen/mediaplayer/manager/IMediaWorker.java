/*
 * The services a worker gets from its manager: the libVLC instance and player it drives, the
 * context and player config, and notifyEvent overloads that report a MediaEvent with a channel
 * guide, a VOD item or a weakly held media item.
 */
package com.obdafen.mediaplayer.manager;

import android.content.Context;

import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.VodMedia;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public interface IMediaWorker {
	LibVLC getLibVLC();
	void notifyEvent(MediaEvent event, ChannelGuide guide);
	void notifyEvent(MediaEvent event, VodMedia media);
	void notifyEvent(MediaEvent event, WeakReference<MediaItem> item);
	MediaPlayer getMediaPlayer();
	Context getContext();
	PlayerConfig getConfig();
}
