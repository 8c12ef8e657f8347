package com.obdafen.mediaplayer.model;

/**
 * The result of a player command.
 */
public enum MediaResult {
    MEDIA_SUCCESS,
    MEDIA_INVALID_STATE,
    MEDIA_INVALID_PARAMETER,
    MEDIA_INITIALIZE_FAIL,
    MEDIA_LOAD_PLAYER_FAIL
}
