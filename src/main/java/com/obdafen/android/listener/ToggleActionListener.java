package com.obdafen.android.listener;

/**
 * What a normal/kids toggle switch reports: the user's click and the start of its slide, each with
 * the switch's new value (true for the kids side).
 */
public interface ToggleActionListener {
    void onToggleClicked(boolean newValue);

    void onToggleAnimationStart(boolean newValue);
}
