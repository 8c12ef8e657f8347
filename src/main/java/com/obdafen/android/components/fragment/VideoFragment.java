package com.obdafen.android.components.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.components.MainActivity;
import com.obdafen.mediaplayer.PlayerCallback;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.manager.MediaManager;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.ui.VlcSurfaceView;

import java.lang.ref.WeakReference;

/**
 * The video page: the player for the link it is given (arguments videoType and linkUrl). A live
 * link (videoType 2, ?link=onair&selectChannel=CODE) loads the channel guide and plays the channel
 * it selects; a lecture link (?link=vod&lectId=&courseId=&stepId=&title=&url=) plays the stream at
 * url.
 */
public class VideoFragment extends Fragment implements PlayerCallback, MainActivity.BackHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaManager player;
    private TextView title;
    private Uri link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        title = (TextView) view.findViewById(R.id.video_title);
        link = Uri.parse(getArguments().getString("linkUrl", ""));

        player = MediaManager.getInstance(getActivity().getApplicationContext());
        player.loadPlayer((VlcSurfaceView) view.findViewById(R.id.video_surface));
        player.registerCallback(this);
        player.registerKidszoneListener(PlayerConfig.getInstance(getActivity()));
        ((MainActivity) getActivity()).addBackHandler(this);

        if (getArguments().getInt("videoType") == MediaType.MEDIA_ON_AIR.getValue()) {
            NetowrkManager.getInstance().loaderGetChannelList(getActivity(), null, new NetowrkManager.DataListener<ChannelGuide>() {
                @Override
                public void onSuccess(ChannelGuide guide) {
                    if (guide != null && player.isPlayerLoaded()) {
                        player.setOnAirContent(guide);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    title.setText(R.string.video_error);
                }
            });
        } else {
            VodMedia lecture = new VodMedia(link.getQueryParameter("title"), link.getQueryParameter("courseId"),
                    link.getQueryParameter("stepId"), link.getQueryParameter("lectId"), 2);
            lecture.setUrl(QualityLevel.QUALITY_NORMAL, link.getQueryParameter("url"));
            lecture.setAccess("Y".equals(link.getQueryParameter("full")), false);
            title.setText(lecture.getTitle());
            player.setVodContent(MediaType.MEDIA_SINGLE_STREAMING, lecture);
        }
        return view;
    }

    @Override
    public void onOnAirInfo(final MediaEvent event, final ChannelGuide guide) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == MediaEvent.MEDIA_OPENED && player.isPlayerLoaded()) {
                    String code = link.getQueryParameter("selectChannel");
                    if (code == null || code.isEmpty() || guide.getChannel(code) == null) {
                        code = guide.getSelectedChannelCode();
                    }
                    player.initializeOnAirMedia(code);
                    player.play();
                    Channel channel = guide.getChannel(code);
                    if (channel != null) {
                        title.setText(channel.getChannelName() + " " + channel.getProgramTitle());
                    }
                }
            }
        });
    }

    @Override
    public void onVodInfo(final MediaEvent event, VodMedia media) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ((event == MediaEvent.MEDIA_OPENED || event == MediaEvent.PARTIAL_MEDIA_OPENED) && player.isPlayerLoaded()) {
                    player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
                    player.play();
                }
            }
        });
    }

    @Override
    public void onEvent(MediaEvent event, WeakReference<MediaItem> item) {
        if (event == MediaEvent.MEDIA_PLAY_ERROR || event == MediaEvent.MEDIA_NETWORK_RETRY_FAIL) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    title.setText(R.string.video_error);
                }
            });
        }
    }

    /** Closes the player; the main screen then takes the page away. */
    @Override
    public boolean handleBack() {
        if (player.isPlayerLoaded()) {
            player.unloadPlayer();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player.isPlayerLoaded()) {
            player.unloadPlayer();
        }
    }
}
