package com.obdafen.mediaplayer.model;

/**
 * One playable item, live or on demand, with its playback state.
 */
public class MediaItem {
}
