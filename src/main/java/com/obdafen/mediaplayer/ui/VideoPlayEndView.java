/*
 * Shows the screen after playback ends: a title, replay and back buttons, and either a horizontal
 * list of following videos or a single next-video panel, depending on which views the inflated
 * layout contains. bindPlayInfo fills the shared items list from a VodMedia and refreshes the
 * list's adapter; updateNextView then shows the first item in the panel. Replay, back and item
 * picks go to an EndActionListener. initViews skips any of these views the layout lacks, and
 * subclasses can override it to inflate another layout.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.obdafen.mediaplayer.ResourceIds;
import com.obdafen.mediaplayer.model.VideoItem;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.ui.adapter.NextVideoAdapter;
import com.obdafen.android.ui.NotoDemilightTextView;
import com.obdafen.android.ui.NotoMediumTextView;
import com.obdafen.mediaplayer.ui.image.ImageCacheManager;

import java.util.ArrayList;

public class VideoPlayEndView extends RelativeLayout
{
    protected Context context;
    /**
     * The inflated root; updateNextView looks up its panel views from it on every call.
     */
    protected View rootView;

    protected LinearLayout replayButton;
    protected ImageView backButton;
    protected NotoMediumTextView titleView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Shared by reference with the NextVideoAdapter, so bindItems refills this list in place
     * instead of replacing it.
     */
    protected ArrayList<VideoItem> items;

    protected EndActionListener actionListener;
    private int position;
    private VodMedia playInfo;

    public interface EndActionListener
    {
        void onItemSelected (String link);
        void onReplay ();
        void onBack ();
    }

    public VideoPlayEndView (Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public VideoPlayEndView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public VideoPlayEndView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setActionListener (EndActionListener listener)
    {
        this.actionListener = listener;
    }

    /**
     * Called from each constructor and overridable, so a subclass can inflate a different layout.
     * clickListener is already set here because it is initialized before the constructor body
     * runs.
     */
    public void initViews ()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(ResourceIds.LayoutIds.view_videoplay_end, this, true);

        replayButton = (LinearLayout)rootView.findViewById(ResourceIds.ViewIds.playview_replay_btn);
        backButton = (ImageView)rootView.findViewById(ResourceIds.ViewIds.topview_end_back);
        titleView = (NotoMediumTextView)rootView.findViewById(ResourceIds.ViewIds.topview_title);
        recyclerView = (RecyclerView)rootView.findViewById(ResourceIds.ViewIds.play_end_view_layout);
        items = new ArrayList<VideoItem>();

        if(recyclerView != null)
        {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            items = new ArrayList<VideoItem>();
            recyclerView.setLayoutManager(layoutManager);
            // Positions from the adapter index the same items list, so a tap returns the link of
            // that entry.
            recyclerView.setAdapter(new NextVideoAdapter(items, new NextVideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    actionListener.onItemSelected(items.get(position).link);
                }
            }));
        }

        if(replayButton != null)
        {
            replayButton.setOnClickListener(clickListener);
        }

        if(backButton != null)
        {
            backButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Acts only for layouts that have layout_next but no list, and shows the first item.
     */
    public void updateNextView()
    {
        if(rootView != null){
            NetworkImageView thumbnailView = (NetworkImageView)rootView.findViewById(ResourceIds.ViewIds.iv_video);
            NotoDemilightTextView subTitleView = (NotoDemilightTextView)rootView.findViewById(ResourceIds.ViewIds.tv_video_sub_title);
            NotoDemilightTextView programTitleView = (NotoDemilightTextView)rootView.findViewById(ResourceIds.ViewIds.tv_video_program_title);
            LinearLayout nextLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.layout_next);
            if(nextLayout != null && recyclerView == null)
            {
                // With an empty list the panel's visibility is left as it was.
                if(items != null && items.size() > 0)
                {
                    VideoItem nextItem = items.get(0);
                    if(nextItem.available == true && nextItem.link != null){
                        // The listener captures nextItem, so a tap opens the item shown at the
                        // last call, until this runs again and replaces the listener.
                        thumbnailView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(actionListener != null)
                                    actionListener.onItemSelected(nextItem.link);
                            }
                        });
                        nextLayout.setVisibility(View.VISIBLE);
                        thumbnailView.setImageUrl(nextItem.thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());
                        subTitleView.setText(nextItem.subTitle);
                        programTitleView.setText(nextItem.programTitle);
                    }
                    else{
                        nextLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Order matters: bindItems must refill items before updateNextView reads its first entry.
     */
    public void bindPlayInfo (VodMedia item, int position)
    {
        playInfo = item;
        this.position = position;
        bindItems(item);
        updateNextView();
    }

    public void bindItems (VodMedia item)
    {
        // A null item leaves the title, the list and the adapter unchanged.
        if(item != null) {
            if(titleView != null)
                titleView.setText(item.getTitle());

            //Prepare Episode Items
            items.clear();

            //This is Next Button Item
            if(item.getNextItem() != null)
                items.add(item.getNextItem());

            //This is Next PlayItems
            if(item.getNextPlayItems() != null)
            {
                // Play items follow the next item: a next item N with play items A and B gives [N,
                // A, B], so the first entry is N when one exists.
                for(int i = 0; i < item.getNextPlayItems().size(); i++)
                {
                    items.add(item.getNextPlayItems().get(i));
                }
            }

            // The list's adapter holds this same items list, refilled above.
            if(recyclerView != null)
                recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The clicked view's id decides the action, so one listener serves both buttons.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceIds.ViewIds.topview_end_back) {
                actionListener.onBack();
            }
            else if(view.getId() == ResourceIds.ViewIds.playview_replay_btn){
                actionListener.onReplay();
            }
        }
    };
}
