/*
 * Shows the channels of a ChannelGuide as 120 dp text buttons, the name above the programme title,
 * with the selected channel on the focused background. The adapter keeps no list of its own: the
 * count, each channel and the selected index are read from the guide at bind time, so a change of
 * selection shows only once the items are bound again. All buttons share one click listener, which
 * tells them apart by the position tag set at each bind.
 */
package com.obdafen.mediaplayer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.common.util.AnimationBinder;
import com.obdafen.mediaplayer.ResourceIds;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.ui.util.PlayerUtils;

/**
 * The channels of a guide as a strip of buttons (name and programme), the selected one marked.
 * Each button carries the id channel_layout and its position as an Integer tag, which the click
 * listener reads.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {
    private final ChannelGuide guide;
    private final View.OnClickListener clickListener;

    public ChannelAdapter(ChannelGuide guide, View.OnClickListener clickListener) {
        this.guide = guide;
        this.clickListener = clickListener;
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ChannelHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        label.setId(ResourceIds.ViewIds.channel_layout);
        // Fixed width, full height of the strip.
        label.setLayoutParams(new RecyclerView.LayoutParams(PlayerUtils.dpToPx(120), ViewGroup.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(AnimationBinder.getColor(parent.getContext(), R.color.player_text));
        label.setOnClickListener(clickListener);
        return new ChannelHolder(label);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        Channel channel = guide.getChannel(position);
        holder.label.setText(channel.getChannelName() + "\n" + channel.getProgramTitle());
        // Set on every bind because holders are recycled, so the tag always matches the channel
        // shown; it arrives as a boxed Integer.
        holder.label.setTag(position);
        // getSelectedPosition is -1 when the selected code is null or not in the guide, and then
        // no button is marked; a selection at index 1 marks only the second button.
        holder.label.setBackgroundResource(position == guide.getSelectedPosition()
                ? ResourceIds.DrawableIds.player_btn_opt_foc : ResourceIds.DrawableIds.player_btn_opt_nor);
    }

    @Override
    public int getItemCount() {
        return guide.getCount();
    }
}
