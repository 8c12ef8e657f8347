/*
 * Full-screen variant of VideoPlayControlView that overrides initialize to inflate the tablet full
 * layout. It reuses the inherited bind steps for the top, body and bottom areas.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.obdafen.mediaplayer.ResourceIds;

public class VideoPlayControlViewFull extends VideoPlayControlView
{
    public VideoPlayControlViewFull(Context context)
    {
        super(context);
    }

    public VideoPlayControlViewFull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayControlViewFull(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(ResourceIds.LayoutIds.view_videoplay_item_tablet_full, this, true);
        bindTopView(rootView);
        bindBodyView(rootView);
        bindBottomView(rootView);
        applyInitialState();
        // Built after the bind calls and applyInitialState, so the bookmark buttons, bookmark
        // bottom layout and seek bar it receives are read only once those steps have run.
        bookmarkManager = new BookmarkManager(context,
                bookmarkButton,
                bookmarkBackButton,
                bookmarkForwardButton,
                bookmarkBottomLayout,
                seekBar);
    }
}
