/*
 * Full-screen variant of the end-of-playback view that inflates view_videoplay_end_full in place
 * of the base layout. It keeps the base class's binding, next-panel and click handling.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdafen.mediaplayer.ResourceIds;
import com.obdafen.mediaplayer.model.VideoItem;
import com.obdafen.mediaplayer.ui.adapter.NextVideoAdapter;
import com.obdafen.android.ui.NotoMediumTextView;

import java.util.ArrayList;

public class VideoPlayEndViewFull extends VideoPlayEndView
{
    public VideoPlayEndViewFull(Context context)
    {
        super(context);
    }

    public VideoPlayEndViewFull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayEndViewFull(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the inherited constructors through this override, with the full-screen layout.
     * items is created only when the list exists.
     */
    @Override
    public void initViews ()
    {
        // Runs inside the base constructor through dynamic dispatch. This class declares no
        // fields, so nothing assigned here is reset by a subclass field initializer once the base
        // constructor returns.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(ResourceIds.LayoutIds.view_videoplay_end_full, this, true);

        replayButton = (LinearLayout)rootView.findViewById(ResourceIds.ViewIds.playview_replay_btn);
        backButton = (ImageView)rootView.findViewById(ResourceIds.ViewIds.topview_end_back);
        titleView = (NotoMediumTextView)rootView.findViewById(ResourceIds.ViewIds.topview_title);
        recyclerView = (RecyclerView)rootView.findViewById(ResourceIds.ViewIds.play_end_view_layout);

        // When the layout has no list, items stays null; updateNextView checks for null and then
        // leaves the panel alone.
        if(recyclerView != null)
        {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            items = new ArrayList<VideoItem>();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new NextVideoAdapter(items, new NextVideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The adapter and this callback share the items list that bindItems refills,
                    // so positions map to its entries.
                    actionListener.onItemSelected(items.get(position).link);
                }
            }));
        }

        // Replay and back go to the inherited clickListener, already assigned because base-class
        // field initializers run before the base constructor body calls this method.
        if(replayButton != null)
        {
            replayButton.setOnClickListener(clickListener);
        }

        if(backButton != null)
        {
            backButton.setOnClickListener(clickListener);
        }
    }
}
