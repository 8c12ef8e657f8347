package com.obdafen.android.listener;

/**
 * Told by the splash background as its rings grow: once when they cover the screen's short side,
 * and when they cover the whole screen.
 */
public interface SplashAnimationListener {
    void onRippleFilled();

    void onRippleEnd();
}
