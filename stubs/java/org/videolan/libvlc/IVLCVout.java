package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for libvlc-android's IVLCVout (see LibVLC): the video output of a MediaPlayer, drawn
 * on the attached view.
 */
public interface IVLCVout {
    void setVideoView(SurfaceView view);

    /** Attaches the view set before; IllegalStateException when none is set. */
    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
