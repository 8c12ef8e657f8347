/*
 * Shows a horizontal, scrollable strip of channels with exit, previous and next buttons, and
 * reports exit and channel choices to a ChannelActionListener. setChannelListInfo installs a
 * ChannelAdapter that shares this view's click listener and scrolls to the selected channel. After
 * that, and on every scroll, setScrollGuide hides the previous button when the first item is fully
 * visible and the next button when the last one is. Visibility is judged from the laid-out
 * children through an OrientationHelper, so only fully visible items count as reaching an end.
 */
package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdafen.mediaplayer.ResourceIds;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.ui.adapter.ChannelAdapter;

public class VideoPlayChannelView extends RelativeLayout {

    /**
     * Used for inflating in initViews; each constructor stores it before calling initViews.
     */
    private Context context;
    private ImageView exitButton;
    private RecyclerView channelList;
    private ImageView preButton;
    private ImageView nextButton;
    private LinearLayoutManager layoutManager;
    /**
     * Null until setActionListener is called; exit clicks are ignored while it is null.
     */
    private ChannelActionListener actionListener;

    public interface ChannelActionListener
    {
        void onChannelSelected(int position);
        void onExit();
    }

    public VideoPlayChannelView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public VideoPlayChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public VideoPlayChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setActionListener(ChannelActionListener listener)
    {
        this.actionListener = listener;
    }

    /**
     * Runs from every constructor. The clickListener field is already assigned at that point,
     * because field initializers run after the superclass constructor and before the constructor
     * body.
     */
    public void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(ResourceIds.LayoutIds.view_videoplaychannel, this, true);
        exitButton = (ImageView) rootView.findViewById(ResourceIds.ViewIds.channel_exit);
        channelList = (RecyclerView) rootView.findViewById(ResourceIds.ViewIds.channel_layout);
        preButton = (ImageView) rootView.findViewById(ResourceIds.ViewIds.channel_pre_btn);
        nextButton = (ImageView) rootView.findViewById(ResourceIds.ViewIds.channel_next_btn);

        preButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        channelList.setLayoutManager(layoutManager);

        // Recomputes the button visibility after each scroll step, so the arrows follow the list
        // as it moves.
        channelList.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                setScrollGuide(channelList);
            }
        });

        exitButton.setOnClickListener(clickListener);
    }

    public int findFirstVisiblePosition(RecyclerView recyclerView)
    {
        // Searches children forward from index 0 and accepts only fully visible ones; -1 means no
        // child is fully visible.
        View child = findOneVisibleChild(recyclerView,  0, recyclerView.getLayoutManager().getChildCount(), true, false);
        return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
    }

    public int findLastVisiblePosition(RecyclerView recyclerView)
    {
        // Runs the same search backward from the last child, so it finds the fully visible child
        // nearest the end.
        View child = findOneVisibleChild(recyclerView, recyclerView.getLayoutManager().getChildCount() - 1, -1, true, false);
        return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
    }

    public int getItemCount(RecyclerView recyclerView)
    {
        return recyclerView.getLayoutManager() == null ? 0 : recyclerView.getLayoutManager().getItemCount();
    }

    // Walks the children from fromIndex towards toIndex and returns the first one inside the visible area
    public View findOneVisibleChild(RecyclerView recyclerView, int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible)
    {
        // Picks the axis the layout manager scrolls along; this view's horizontal manager gets the
        // horizontal helper.
        OrientationHelper helper;
        if(recyclerView.getLayoutManager().canScrollVertically())
        {
            helper = OrientationHelper.createVerticalHelper(recyclerView.getLayoutManager());
        }
        else
        {
            helper = OrientationHelper.createHorizontalHelper(recyclerView.getLayoutManager());
        }

        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // A step of +1 or -1 lets the loop run either way and stop before toIndex, which is
        // exclusive; findLastVisiblePosition passes -1 so the loop ends after child 0.
        int next = toIndex > fromIndex ? 1:-1;
        View partiallyVisibleChild = null;
        for(int i = fromIndex; i != toIndex; i+=next)
        {
            View child = recyclerView.getLayoutManager().getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // Overlap test against the padded area. With start 0 and end 1000, a child spanning
            // 950 to 1100 overlaps but is not complete, so with completelyVisible it is skipped,
            // or kept as a fallback only when acceptPartiallyVisible is set.
            if(childStart < end && childEnd > start)
            {
                if(!completelyVisible)
                {
                    return child;
                }
                if(childStart >= start && childEnd <= end)
                {
                    return child;
                }
                else if(acceptPartiallyVisible && partiallyVisibleChild == null)
                {
                    partiallyVisibleChild = child;
                }
            }
        }

        return partiallyVisibleChild;
    }

    public void setScrollGuide(RecyclerView recyclerView)
    {
        // Example with 10 items: first fully visible 0 and last 4 hides previous and shows next;
        // first 5 and last 9 shows previous and hides next; first 0 and last 9 hides both.
        if(findFirstVisiblePosition(recyclerView) == 0 && findLastVisiblePosition(recyclerView) == getItemCount(recyclerView) -1)
        {
            preButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        else if(findFirstVisiblePosition(recyclerView) == 0)
        {
            preButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else if(findLastVisiblePosition(recyclerView) == getItemCount(recyclerView) -1)
        {
            preButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            preButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceIds.ViewIds.channel_exit) {
                if (actionListener == null) {
                    return;
                }
                actionListener.onExit();
            }
            else if(view.getId() == ResourceIds.ViewIds.channel_layout) {
                // Views that carry the channel_layout id and are wired to this listener must hold
                // their adapter position as an Integer tag, since the cast unboxes it.
                actionListener.onChannelSelected((int)view.getTag());
            }
        }
    };

    public void setChannelListInfo(ChannelGuide channelInfo)
    {
        if (channelInfo != null) {

            // The adapter receives the same clickListener, so channel taps come back through
            // onClick above.
            channelList.setAdapter(new ChannelAdapter(channelInfo, clickListener));
            channelList.getLayoutManager().scrollToPosition(channelInfo.getSelectedPosition());
            // The check runs 500 ms later on a Handler for the calling thread's looper, because
            // visible positions come from laid-out children, and the new adapter and scroll have
            // not been laid out yet at this point.
            new Handler().postDelayed(new Runnable()            {
                @Override
                public void run() {
                    setScrollGuide(channelList);
                }
            }, 500);

        }
    }
}
