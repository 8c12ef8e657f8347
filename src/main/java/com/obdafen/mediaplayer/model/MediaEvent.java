package com.obdafen.mediaplayer.model;

/**
 * What the player tells its PlayerCallback: opening and updates of the content, playback
 * states, reconnects, captions and bookmark changes.
 */
public enum MediaEvent {
    MEDIA_OPENED,
    PARTIAL_MEDIA_OPENED,
    MEDIA_UPDATED,
    MEDIA_UPDATED_FAIL,
    MEDIA_CHANNEL_NOSIGNAL,
    MEDIA_BUFFERING,
    MEDIA_PLAYED,
    MEDIA_PAUSED,
    MEDIA_STOPPED,
    MEDIA_END,
    MEDIA_TIME_CHANGE,
    MEDIA_PLAY_ERROR,
    MEDIA_NETWORK_RETRY,
    MEDIA_NETWORK_RETRY_FAIL,
    MEDIA_DISPLAY_CAPTION,
    MEDIA_ERROR_CAPTION_OPEN,
    MEDIA_ERROR_CAPTION_PARSING,
    MEDIA_BOOKMARK_CHANGED,
    MEDIA_BOOKMARK_CHANGE_FAIL
}
