package com.obdafen.android.listener;

/**
 * Told when a CircleSwipeImageview has wiped its whole fill away.
 */
public interface CircleSwipeListener {
    void onSwipeFinished();
}
