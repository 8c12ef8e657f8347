package com.obdafen.mediaplayer;

import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.VodMedia;

import java.lang.ref.WeakReference;

/**
 * What the host of the player hears from MediaManager. The open events come from background
 * threads; the others from the main thread.
 */
public interface PlayerCallback {
    /** A playback event of the item playing; the item is null after an unexpected failure. */
    void onEvent(MediaEvent event, WeakReference<MediaItem> item);

    /** The channel guide was opened, updated, or lost the selected channel. */
    void onOnAirInfo(MediaEvent event, ChannelGuide guide);

    /** An on-demand item was opened or updated, or its captions failed. */
    void onVodInfo(MediaEvent event, VodMedia media);
}
