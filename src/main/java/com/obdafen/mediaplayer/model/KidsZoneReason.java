package com.obdafen.mediaplayer.model;

/**
 * Why the player reports to the kids zone: the day's watching time is used up.
 */
public enum KidsZoneReason {
    KIDSZONE_EXPIRED
}
