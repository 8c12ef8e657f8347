/*
 * A SurfaceView that also implements SurfaceHolder.Callback with empty methods; nothing in it
 * registers with its own holder, so the callbacks run only if other code adds this view as a
 * callback.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VlcSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    public VlcSurfaceView(Context context) {
        super(context);
    }

    public VlcSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VlcSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each callback is a no-op.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
