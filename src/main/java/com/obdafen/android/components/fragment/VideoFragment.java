/*
 * Plays one video link inside the main screen and drives the overlay screens from the shared
 * MediaManager's callbacks. onCreateView reads the arguments, wires both forms of each overlay to
 * this fragment, loads the player onto the surface and sets its content. For live, the channel
 * guide is fetched first and handed over only if the player is still loaded; for a lecture, the
 * VodMedia is parsed from the link at once. The player answers through onOnAirInfo or onVodInfo,
 * which choose what to open and start playback. Every player callback is reposted to the main
 * thread and dropped once the view is gone.
 */
package com.obdafen.android.components.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.components.MainActivity;
import com.obdafen.mediaplayer.PlayerCallback;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.manager.MediaManager;
import com.obdafen.mediaplayer.model.BookmarkItem;
import com.obdafen.mediaplayer.model.CaptionItem;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VideoItem;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.ui.VideoPlayChannelView;
import com.obdafen.mediaplayer.ui.VideoPlayControlView;
import com.obdafen.mediaplayer.ui.VideoPlayEndView;
import com.obdafen.mediaplayer.ui.VideoPlayOptionView;
import com.obdafen.mediaplayer.ui.VlcSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * The video page: the player for the link it is given (arguments videoType and linkUrl), with the
 * player's screens over the picture: the controls (title, time, play/pause, seek, full screen,
 * lock, bookmarks), the options (quality, speed, captions), the end screen (replay, next videos)
 * and the live channel strip; in full screen their Full forms. A live link (videoType 2,
 * ?link=onair&selectChannel=CODE) loads the channel guide and plays the channel it selects; a
 * lecture link (?link=vod&...) plays the lecture its query describes (see lecture).
 */
public class VideoFragment extends Fragment implements PlayerCallback, MainActivity.BackHandler,
        VideoPlayControlView.PlayControlListener, VideoPlayOptionView.PlayOptionListener,
        VideoPlayEndView.EndActionListener, VideoPlayChannelView.ChannelActionListener {
    /**
     * Bound to the main looper; onMain posts every player callback here, so the views are touched
     * only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaManager player;
    private Uri link;
    private boolean live;
    private VodMedia lecture;
    private ChannelGuide guide;
    private boolean fullScreen;
    /**
     * Starts true, so isSubtitleEnabled reports captions as on until the options toggle them.
     */
    private boolean captionsOn = true;

    /** Each screen in its phone form (index 0) and its full-screen form (index 1). */
    private VideoPlayControlView[] controls;
    private VideoPlayOptionView[] options;
    private VideoPlayEndView[] ends;
    private VideoPlayChannelView channels;
    private TextView caption;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // With no linkUrl this parses an empty string, and every query parameter read from it
        // later is null.
        link = Uri.parse(getArguments().getString("linkUrl", ""));
        // Only the on-air value of videoType selects live. Any other value, the default 0
        // included, plays the link as a lecture.
        live = getArguments().getInt("videoType") == MediaType.MEDIA_ON_AIR.getValue();
        int playType = (live ? MediaType.MEDIA_ON_AIR : MediaType.MEDIA_SINGLE_STREAMING).getValue();

        controls = new VideoPlayControlView[] {(VideoPlayControlView) view.findViewById(R.id.video_control),
                (VideoPlayControlView) view.findViewById(R.id.video_control_full)};
        options = new VideoPlayOptionView[] {(VideoPlayOptionView) view.findViewById(R.id.video_option),
                (VideoPlayOptionView) view.findViewById(R.id.video_option_full)};
        ends = new VideoPlayEndView[] {(VideoPlayEndView) view.findViewById(R.id.video_end),
                (VideoPlayEndView) view.findViewById(R.id.video_end_full)};
        channels = (VideoPlayChannelView) view.findViewById(R.id.video_channel);
        caption = (TextView) view.findViewById(R.id.video_caption);
        message = (TextView) view.findViewById(R.id.video_message);
        // Index 0 is the phone form and index 1 the full-screen form, so both get the same
        // listener and play type, and the controls start with only their basic buttons.
        for (int i = 0; i < 2; i++) {
            controls[i].setActionListener(this);
            controls[i].setPlayType(playType);
            controls[i].showBasicControls();
            options[i].setActionListener(this);
            options[i].setPlayType(playType);
            ends[i].setActionListener(this);
        }
        channels.setActionListener(this);

        // The manager is a single instance on the application context. It needs loadPlayer before
        // any content is set, and registerCallback so that its events reach this fragment.
        player = MediaManager.getInstance(getActivity().getApplicationContext());
        player.loadPlayer((VlcSurfaceView) view.findViewById(R.id.video_surface));
        player.registerCallback(this);
        player.registerKidszoneListener(PlayerConfig.getInstance(getActivity()));
        ((MainActivity) getActivity()).addBackHandler(this);
        // The page takes the whole screen, the tab bar's place too.
        ((MainActivity) getActivity()).setBottomSpaceVisible(false);
        ((MainActivity) getActivity()).setBottomBarVisible(false);

        if (live) {
            // The guide arrives later and off this call. The isPlayerLoaded check skips it when
            // Back or onDestroyView has already unloaded the player; otherwise the player reports
            // back through onOnAirInfo.
            NetowrkManager.getInstance().loaderGetChannelList(getActivity(), null, new NetowrkManager.DataListener<ChannelGuide>() {
                @Override
                public void onSuccess(ChannelGuide guide) {
                    if (guide != null && player.isPlayerLoaded()) {
                        player.setOnAirContent(guide);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showMessage(R.string.video_error);
                }
            });
        } else {
            // A lecture needs no network step. setVodContent leads to onVodInfo, which initializes
            // and plays it.
            lecture = lecture(link);
            player.setVodContent(MediaType.MEDIA_SINGLE_STREAMING, lecture);
        }
        return view;
    }

    /**
     * The lecture of a link: title, courseId, stepId, lectId; its stream at normal quality (url)
     * and at the other qualities it has (lowUrl, highUrl, ultraHighUrl); full=Y when the user may
     * watch it all, else a preview; caption, its .smi file; next, the links of the videos offered
     * at its end (one parameter each, the first one shown as next).
     */
    private static VodMedia lecture(Uri link) {
        // Absent parameters become null fields. The last argument is passed as it stands.
        VodMedia lecture = new VodMedia(link.getQueryParameter("title"), link.getQueryParameter("courseId"),
                link.getQueryParameter("stepId"), link.getQueryParameter("lectId"), 2);
        lecture.setUrl(QualityLevel.QUALITY_LOW, link.getQueryParameter("lowUrl"));
        lecture.setUrl(QualityLevel.QUALITY_NORMAL, link.getQueryParameter("url"));
        lecture.setUrl(QualityLevel.QUALITY_HIGH, link.getQueryParameter("highUrl"));
        lecture.setUrl(QualityLevel.QUALITY_ULTRA_HIGH, link.getQueryParameter("ultraHighUrl"));
        // Comparing with the literal keeps a missing full parameter from failing: null gives
        // false, so the lecture is a preview.
        lecture.setAccess("Y".equals(link.getQueryParameter("full")), false);
        String smi = link.getQueryParameter("caption");
        // An empty caption parameter is skipped, the same as a missing one, so no caption item
        // gets an empty file name.
        if (smi != null && !smi.isEmpty()) {
            lecture.getCaptions().add(new CaptionItem(QualityLevel.QUALITY_NORMAL, smi));
        }
        // getQueryParameters returns every next value in order. For next=A&next=B, A becomes the
        // next item and B joins the play list. Each item's title comes from its own link's title
        // parameter.
        for (String next : link.getQueryParameters("next")) {
            VideoItem item = new VideoItem();
            item.link = next;
            item.available = true;
            item.programTitle = Uri.parse(next).getQueryParameter("title");
            item.subTitle = "";
            if (lecture.getNextItem() == null) {
                lecture.setNextItem(item);
            } else {
                lecture.getNextPlayItems().add(item);
            }
        }
        return lecture;
    }

    // What the player tells; it calls from its threads too, so the views are driven on the main one.

    @Override
    public void onOnAirInfo(final MediaEvent event, final ChannelGuide guide) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The guide is kept so the channel strip, getMediaItem and onChannelSelected can
                // use it later.
                VideoFragment.this.guide = guide;
                if (event == MediaEvent.MEDIA_OPENED) {
                    // A selectChannel code is used only if the guide knows it. A missing, empty or
                    // unknown code falls back to the guide's own selected channel.
                    String code = link.getQueryParameter("selectChannel");
                    if (code == null || code.isEmpty() || guide.getChannel(code) == null) {
                        code = guide.getSelectedChannelCode();
                    }
                    player.initializeOnAirMedia(code);
                    player.play();
                }
                if (guide.getMediaItem() != null) {
                    for (VideoPlayControlView control : controls) control.updateLiveInfo(event, guide.getMediaItem());
                }
                // A hidden strip is not refreshed here; onChannelClicked fills it when it opens.
                if (channels.getVisibility() == View.VISIBLE) {
                    channels.setChannelListInfo(guide);
                }
            }
        });
    }

    @Override
    public void onVodInfo(final MediaEvent event, final VodMedia media) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Full and partial opens are treated alike: normal quality at speed 1, both
                // controls told, then play.
                if (event == MediaEvent.MEDIA_OPENED || event == MediaEvent.PARTIAL_MEDIA_OPENED) {
                    player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
                    for (VideoPlayControlView control : controls) control.updateMediaInfo(event, media);
                    player.play();
                } else if (event == MediaEvent.MEDIA_UPDATED) {
                    // The type passed is 1 for the phone form and 2 for the full-screen form.
                    for (int i = 0; i < 2; i++) controls[i].updateMediaWithType(i + 1, media);
                }
            }
        });
    }

    @Override
    public void onEvent(final MediaEvent event, final WeakReference<MediaItem> item) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A null or cleared reference leaves media null. Then only the message and caption
                // branches can act, and no view gets media info.
                MediaItem media = item == null ? null : item.get();
                if (event == MediaEvent.MEDIA_PLAY_ERROR || event == MediaEvent.MEDIA_NETWORK_RETRY_FAIL) {
                    showMessage(R.string.video_error);
                } else if (event == MediaEvent.MEDIA_PLAYED) {
                    message.setVisibility(View.GONE);
                } else if (event == MediaEvent.MEDIA_DISPLAY_CAPTION) {
                    // The caption text is HTML, so tags in it are rendered rather than shown.
                    caption.setText(Html.fromHtml(lecture.getCaption()));
                }
                if (media instanceof Channel) {
                    for (VideoPlayControlView control : controls) control.updateLiveInfo(event, (Channel) media);
                } else if (media instanceof VodMedia) {
                    updateLecture(event, (VodMedia) media);
                }
            }
        });
    }

    /**
     * Both control forms follow the play state: all controls while playing, the basic ones when
     * paused, stopped or ended. An end also fills both end screens and shows the one for the
     * current size.
     */
    private void updateLecture(MediaEvent event, VodMedia media) {
        for (VideoPlayControlView control : controls) {
            control.updateMediaInfo(event, media);
            if (event == MediaEvent.MEDIA_PLAYED) {
                control.showAllControls();
            } else if (event == MediaEvent.MEDIA_PAUSED || event == MediaEvent.MEDIA_STOPPED || event == MediaEvent.MEDIA_END) {
                control.showBasicControls();
            }
        }
        if (event == MediaEvent.MEDIA_END) {
            for (VideoPlayEndView end : ends) end.bindPlayInfo(media, 0);
            show(ends, true);
        }
    }

    // The controls

    @Override
    public void onPlayClicked() {
        player.play();
    }

    @Override
    public void onPauseClicked() {
        player.pause();
    }

    @Override
    public void onSeek(long time) {
        player.seekTo(time);
    }

    /**
     * Dragging the seek bar does nothing here; only onSeek moves the player.
     */
    @Override
    public void onStartTracking(long progress) {
    }

    @Override
    public void onStopTracking(long progress) {
    }

    /** On a bookmark the button removes it; elsewhere it adds one here, with a picture of the player. */
    @Override
    public void onBookmarkClicked(boolean bookmarked, long time) {
        // Removal matches on an exactly equal play time. If no bookmark has that time, nothing is
        // removed.
        if (!bookmarked) {
            player.setBookMark(time, thumbnail());
            return;
        }
        for (BookmarkItem bookmark : lecture.getBookmarks()) {
            if (bookmark.getPlayTime() == time) {
                player.removeBookMark(bookmark.getId());
                return;
            }
        }
    }

    /** The control itself seeks to the bookmark before or after. */
    @Override
    public void onBookmarkBackClicked() {
    }

    @Override
    public void onBookmarkForwardClicked() {
    }

    @Override
    public void onScreenSizeChanged(boolean full) {
        // The visibility is read before fullScreen changes, because show picks the form by
        // fullScreen. For example, options open on the phone form and full=true: show(options,
        // true) then makes index 1 visible and hides index 0.
        boolean optionsShown = shown(options);
        boolean endShown = shown(ends);
        fullScreen = full;
        for (VideoPlayControlView control : controls) control.setFullScreenValue(full);
        if (full) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The controls are always shown after a size change, whatever their state before it.
        show(controls, true);
        show(options, optionsShown);
        show(ends, endShown);
    }

    @Override
    public void onLockChanged(boolean locked) {
        for (VideoPlayControlView control : controls) control.applyLock(locked);
    }

    @Override
    public void onOptionClicked() {
        for (VideoPlayOptionView option : options) {
            option.updateOptionStates();
            option.loadSettings();
        }
        show(options, true);
    }

    @Override
    public void onChannelClicked() {
        // Before the guide has arrived this passes null.
        channels.setChannelListInfo(guide);
        channels.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackClicked() {
        getActivity().onBackPressed();
    }

    @Override
    public MediaItem getMediaItem() {
        // In live mode this is null until onOnAirInfo has stored a guide.
        return live ? (guide == null ? null : guide.getMediaItem()) : lecture;
    }

    // The options (and the quality buttons of the controls)

    /** Plays on at the same place in the chosen quality. */
    @Override
    public void onQualityChanged(QualityLevel quality, boolean report) {
        // The position is read first so playback can resume at the same place. Only a successful
        // initialization plays and seeks, but both forms of each view take the new quality either
        // way.
        long position = lecture.getPosition();
        player.stop();
        if (player.initializeVodMedia(quality, lecture.getSpeed()) == MediaResult.MEDIA_SUCCESS) {
            player.play();
            player.seekTo(position);
        }
        for (int i = 0; i < 2; i++) {
            controls[i].setChangeQualityValue(quality);
            options[i].setChangeQualityValue(quality);
        }
    }

    @Override
    public void onSpeedChanged(PlaybackSpeed speed) {
        // The speed goes straight to the player. getSettings returns the lecture, whose speed
        // onQualityChanged keeps.
        player.setSpeed(speed);
    }

    @Override
    public void onSubtitleToggled(boolean enabled) {
        captionsOn = enabled;
        caption.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSubtitleEnabled() {
        return captionsOn;
    }

    @Override
    public MediaItem getSettings() {
        return lecture;
    }

    /** Leaves the options, or the channel strip. */
    @Override
    public void onExit() {
        // The one exit hides both the options and the channel strip, whichever is open.
        show(options, false);
        channels.setVisibility(View.GONE);
    }

    // The end screen

    @Override
    public void onReplay() {
        // The end screen hides first, so replay starts with the picture clear.
        show(ends, false);
        player.replay();
    }

    /**
     * A chosen next video always opens as a single-streaming page through the main activity.
     */
    @Override
    public void onItemSelected(String link) {
        ((MainActivity) getActivity()).showVideoPage(MediaType.MEDIA_SINGLE_STREAMING.getValue(), link);
    }

    @Override
    public void onBack() {
        getActivity().onBackPressed();
    }

    // The channel strip

    @Override
    public void onChannelSelected(int position) {
        // The strip reports a position in the guide, and the channel code is read from it. The
        // current channel is stopped before the new one is initialized.
        channels.setVisibility(View.GONE);
        player.stop();
        player.initializeOnAirMedia(guide.getChannel(position).getChannelCode());
        player.play();
    }

    /** Back leaves full screen first; then it closes the player, and the main screen takes the page away. */
    @Override
    public boolean handleBack() {
        // Returning false keeps the page and only leaves full screen. A second Back unloads the
        // player and returns true.
        if (fullScreen) {
            onScreenSizeChanged(false);
            return false;
        }
        if (player.isPlayerLoaded()) {
            player.unloadPlayer();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Leaving full screen first clears the window's full-screen flag before the activity goes
        // on without this page.
        if (fullScreen) {
            onScreenSizeChanged(false);
        }
        ((MainActivity) getActivity()).setBottomSpaceVisible(true);
        ((MainActivity) getActivity()).setBottomBarVisible(true);
        super.onDestroyView();
        // Back may already have unloaded the player, hence the check.
        if (player.isPlayerLoaded()) {
            player.unloadPlayer();
        }
    }

    /**
     * Work posted before the view was destroyed finds getView null and is dropped, so late player
     * events never touch views that are gone.
     */
    private void onMain(final Runnable work) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) work.run();
            }
        });
    }

    private void showMessage(int text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /** Shows or hides a screen in the form for the screen size; its other form hides. */
    private void show(View[] forms, boolean visible) {
        // The form for the current size takes the given visibility, and the other form is always
        // hidden.
        forms[fullScreen ? 1 : 0].setVisibility(visible ? View.VISIBLE : View.GONE);
        forms[fullScreen ? 0 : 1].setVisibility(View.GONE);
    }

    /**
     * A screen counts as shown if either of its forms is visible.
     */
    private static boolean shown(View[] forms) {
        return forms[0].getVisibility() == View.VISIBLE || forms[1].getVisibility() == View.VISIBLE;
    }

    /** A picture of the player, as a bookmark's thumbnail (a JPEG in the cache folder). */
    private File thumbnail() {
        View view = getView();
        // createBitmap rejects a zero width or height, so a view not yet laid out gives a 1 by 1
        // picture instead. The whole fragment view is drawn, overlays included.
        Bitmap picture = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // The same file name is used each time, so every new bookmark overwrites the last picture.
        File file = new File(getActivity().getCacheDir(), "bookmark.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            // the bookmark goes without its picture
        }
        // On a write failure the file is still returned, possibly empty or partly written.
        return file;
    }
}
