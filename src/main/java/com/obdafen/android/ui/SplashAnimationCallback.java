/*
 * One-shot copy of a frame animation that calls onAnimationFinished once its frames have run for
 * their summed durations; stop cancels that pending call.
 */
package com.obdafen.android.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * The splash frames played once, telling onAnimationFinished when the last frame has had its time.
 */
public abstract class SplashAnimationCallback extends AnimationDrawable {
    private final Runnable finished = new Runnable() {
        @Override
        public void run() {
            onAnimationFinished();
        }
    };

    public SplashAnimationCallback(AnimationDrawable frames) {
        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            addFrame(frames.getFrame(i), frames.getDuration(i));
        }
        setOneShot(true);
    }

    @Override
    public void start() {
        super.start();
        long length = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            length += getDuration(i);
        }
        // Frames of 100, 200 and 100 ms give a call 400 ms after start; scheduleSelf does nothing
        // while the drawable has no callback, such as a view holding it.
        scheduleSelf(finished, SystemClock.uptimeMillis() + length);
    }

    @Override
    public void stop() {
        super.stop();
        unscheduleSelf(finished);
    }

    protected abstract void onAnimationFinished();
}
