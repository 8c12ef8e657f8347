/*
 * Shows the videos offered next as 160 dp cells, each a 160×90 dp thumbnail above two lines of
 * title (programme, then subtitle). The list is the caller's and is read directly, so a change to
 * it needs a notify call before it shows. Thumbnails are loaded through the shared
 * ImageCacheManager loader. A tap reports only an index into the list, and the listener looks up
 * the video itself.
 */
package com.obdafen.mediaplayer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdafen.android.R;
import com.obdafen.common.util.AnimationBinder;
import com.obdafen.mediaplayer.model.VideoItem;
import com.obdafen.mediaplayer.ui.image.ImageCacheManager;
import com.obdafen.mediaplayer.ui.util.PlayerUtils;

import java.util.ArrayList;

/**
 * The videos to play next, as a strip of thumbnails with their titles; a tap gives the position.
 */
public class NextVideoAdapter extends RecyclerView.Adapter<NextVideoAdapter.VideoHolder> {
    /**
     * Gets the index in the adapter's list of the tapped cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ArrayList<VideoItem> items;
    private final OnItemClickListener listener;

    public NextVideoAdapter(ArrayList<VideoItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final NetworkImageView thumbnail;
        final TextView title;

        /**
         * The cell is the holder's item view; the thumbnail and title are kept so binding needs no
         * view lookups.
         */
        VideoHolder(LinearLayout view, NetworkImageView thumbnail, TextView title) {
            super(view);
            this.thumbnail = thumbnail;
            this.title = title;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(PlayerUtils.dpToPx(160), ViewGroup.LayoutParams.WRAP_CONTENT));
        NetworkImageView thumbnail = new NetworkImageView(parent.getContext());
        // Shown until the thumbnail arrives, and in its place when the address is null or empty.
        thumbnail.setDefaultImageResId(R.color.player_thumbnail);
        view.addView(thumbnail, new LinearLayout.LayoutParams(PlayerUtils.dpToPx(160), PlayerUtils.dpToPx(90)));
        TextView title = new TextView(parent.getContext());
        title.setTextColor(AnimationBinder.getColor(parent.getContext(), R.color.player_text));
        view.addView(title);
        return new VideoHolder(view, thumbnail, title);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        VideoItem item = items.get(position);
        // A recycled cell gets the new address here, so the image of its previous item is
        // replaced.
        holder.thumbnail.setImageUrl(item.thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());
        holder.title.setText(item.programTitle + "\n" + item.subTitle);
        // The listener asks for the adapter position when the tap happens, not the position bound
        // here, so an insertion or move after binding still reports the right index; it is
        // NO_POSITION (-1) for a cell being removed, and that value is passed on unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
