package com.obdafen.mediaplayer.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obdafen.android.R;
import com.obdafen.mediaplayer.model.BookmarkItem;
import com.obdafen.mediaplayer.ui.util.PlayerUtils;

import java.util.ArrayList;

/**
 * Follows a lecture's bookmarks against the playing position: marks the bookmark button while the
 * position is on a bookmark, gives the previous and next bookmark times, shows the back and
 * forward buttons while there are bookmarks, and draws a marker per bookmark over the seek bar.
 */
public class BookmarkManager {
    /** The position is on a bookmark within this many milliseconds of it. */
    private static final long NEAR_MS = 2000;

    /** The time of the bookmark the position is on; 0 when on none. */
    public long lastBookmarkTime;

    private final Context context;
    private final ImageView bookmarkButton;
    private final ImageView backButton;
    private final ImageView forwardButton;
    private final RelativeLayout bottomLayout;
    private final SeekBar seekBar;
    private final ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
    private final ArrayList<View> markers = new ArrayList<View>();
    private BookmarkItem current;
    private long position;

    public BookmarkManager(Context context, ImageView bookmarkButton, ImageView backButton, ImageView forwardButton,
                           RelativeLayout bottomLayout, SeekBar seekBar) {
        this.context = context;
        this.bookmarkButton = bookmarkButton;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.bottomLayout = bottomLayout;
        this.seekBar = seekBar;
    }

    public void setBookmarks(ArrayList<BookmarkItem> list) {
        bookmarks.clear();
        bookmarks.addAll(list);
        int visibility = bookmarks.isEmpty() ? View.GONE : View.VISIBLE;
        if (backButton != null) backButton.setVisibility(visibility);
        if (forwardButton != null) forwardButton.setVisibility(visibility);
        if (bottomLayout != null) {
            bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawMarkers();
                }
            });
        }
        updatePosition(position);
    }

    public void updatePosition(long position) {
        this.position = position;
        current = null;
        for (BookmarkItem bookmark : bookmarks) {
            if (Math.abs(bookmark.getPlayTime() - position) <= NEAR_MS) {
                current = bookmark;
                break;
            }
        }
        lastBookmarkTime = current == null ? 0L : current.getPlayTime();
        if (bookmarkButton != null) bookmarkButton.setSelected(current != null);
    }

    public boolean hasBookmark() {
        return current != null;
    }

    public long getBookmarkTime() {
        return lastBookmarkTime;
    }

    /** The latest bookmark before the position (or before the bookmark it is on); 0 when none. */
    public long getPreviousBookmark() {
        long from = current != null ? current.getPlayTime() : position;
        long found = 0L;
        for (BookmarkItem bookmark : bookmarks) {
            if (bookmark.getPlayTime() < from && bookmark.getPlayTime() > found) found = bookmark.getPlayTime();
        }
        return found;
    }

    /** The first bookmark after the position (or after the bookmark it is on); the position when none. */
    public long getNextBookmark() {
        long from = current != null ? current.getPlayTime() : position;
        long found = -1L;
        for (BookmarkItem bookmark : bookmarks) {
            if (bookmark.getPlayTime() > from && (found < 0 || bookmark.getPlayTime() < found)) found = bookmark.getPlayTime();
        }
        return found < 0 ? position : found;
    }

    private void drawMarkers() {
        for (View marker : markers) bottomLayout.removeView(marker);
        markers.clear();
        if (seekBar == null || seekBar.getMax() <= 0) return;
        int[] bar = new int[2];
        int[] layout = new int[2];
        seekBar.getLocationInWindow(bar);
        bottomLayout.getLocationInWindow(layout);
        int left = bar[0] - layout[0] + seekBar.getPaddingLeft();
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int size = PlayerUtils.dpToPx(4);
        for (BookmarkItem bookmark : bookmarks) {
            long time = Math.min(bookmark.getPlayTime(), seekBar.getMax());
            View marker = new View(context);
            marker.setBackgroundResource(R.color.player_bookmark_marker);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = left + (int) (track * time / seekBar.getMax()) - size / 2;
            bottomLayout.addView(marker, params);
            markers.add(marker);
        }
    }
}
