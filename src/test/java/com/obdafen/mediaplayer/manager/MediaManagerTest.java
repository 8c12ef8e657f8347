/*
 * Checks which calls the player loaded by PlayerTestBase refuses with MEDIA_INVALID_STATE or
 * MEDIA_INVALID_PARAMETER, and that one lecture's captions do not carry over to the next. guide()
 * builds a one-channel ChannelGuide with CH9 selected, and each test chooses its stream URL. The
 * tests drive the player in its order (set content, await MEDIA_OPENED, initialize, play, tick the
 * looper) and check the refusals at each stage.
 */
package com.obdafen.mediaplayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.SurfaceView;

import com.obdafen.mediaplayer.model.CaptionItem;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The commands MediaManager refuses, by player state and by kind of content. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest extends PlayerTestBase {

    /**
     * CH9 runs from 06:00 to 30:00, covering a broadcast day counted from 06:00, so it is current
     * at any hour; only the url differs between tests.
     */
    private ChannelGuide guide(String url) {
        ChannelGuide guide = new ChannelGuide();
        guide.addChannel(new Channel("CH9", "9TV", "06:00", "30:00", url, "", "종일 방송", "", 0, false));
        guide.setSelectChannel("CH9");
        return guide;
    }

    @Test
    public void commandsOutOfTheirStatesAreRefused() {
        // The base setUp already loaded the player, so a second loadPlayer is refused, as are
        // pause and stop while no content is set.
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.loadPlayer(new SurfaceView(context)));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.pause());
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.stop());

        assertEquals(MediaResult.MEDIA_SUCCESS, player.setVodContent(MediaType.MEDIA_SINGLE_STREAMING, lecture("science-1")));
        awaitEvent(MediaEvent.MEDIA_OPENED);
        player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        player.play();
        advance(250);
        awaitEvent(MediaEvent.MEDIA_PLAYED);
        // While a lecture plays, the player refuses to switch to live or news content, to
        // re-initialize at another quality and to play a second time.
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.setOnAirContent(guide(rule.server.baseUrl() + "live/ch1.m3u8")));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.setVodContent(MediaType.MEDIA_NEWS_STREAMING, lecture("news-1")));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.initializeVodMedia(QualityLevel.QUALITY_HIGH, PlaybackSpeed.SPEED_1));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.play());

        // After unloading, the type is MEDIA_NONE, and play, seek and a second unload are all
        // refused.
        assertEquals(MediaResult.MEDIA_SUCCESS, player.unloadPlayer());
        assertEquals(MediaType.MEDIA_NONE, player.getMediaType());
        assertFalse(player.isPlaying());
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.play());
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.seekTo(1000));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.unloadPlayer());
    }

    @Test
    public void aLectureSetAfterAnotherReleasesItsWorker() throws Exception {
        VodMedia first = lecture("science-1");
        // Only the first lecture has an SMI caption for QUALITY_NORMAL, so MEDIA_DISPLAY_CAPTION
        // shows its caption handling ran.
        first.getCaptions().add(new CaptionItem(QualityLevel.QUALITY_NORMAL, rule.server.baseUrl() + "smi/science-1.smi"));
        assertEquals(MediaResult.MEDIA_SUCCESS, player.setVodContent(MediaType.MEDIA_SINGLE_STREAMING, first));
        awaitEvent(MediaEvent.MEDIA_OPENED);
        player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        player.play();
        advance(1250);
        awaitEvent(MediaEvent.MEDIA_DISPLAY_CAPTION);
        // VodWorkerTest reports science-1 as 125500 ms long, so a seek to 125000 ms followed by
        // 750 ms of ticks reaches MEDIA_END.
        player.seekTo(125000);
        advance(750);
        awaitEvent(MediaEvent.MEDIA_END);

        // The next lecture, without captions, gets none of the first one's.
        assertEquals(MediaResult.MEDIA_SUCCESS, player.setVodContent(MediaType.MEDIA_SINGLE_STREAMING, lecture("news-1")));
        // The expected count is 2 because the first lecture's events are still in the list.
        awaitEvent(MediaEvent.MEDIA_OPENED, 2);
        player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        player.play();
        advance(1250);
        awaitEvent(MediaEvent.MEDIA_PLAYED, 2);
        // Events are cleared, and real time passes as well as looper ticks, so any caption left
        // over from the first lecture would have time to arrive; none may.
        events.clear();
        Thread.sleep(700);
        advance(250);
        assertEquals(0, count(MediaEvent.MEDIA_DISPLAY_CAPTION));
    }

    @Test
    public void liveChannelsRefuseSeekSpeedReplayAndBookmarksAndAMissingStreamFails() {
        // setOnAirContent accepts a guide whose URL has no stream behind it, and the failure only
        // shows once play starts.
        assertEquals(MediaResult.MEDIA_SUCCESS, player.setOnAirContent(guide(rule.server.baseUrl() + "live/none.m3u8")));
        // CH7 is not in the guide, so it is an invalid parameter, while CH9 is accepted.
        assertEquals(MediaResult.MEDIA_INVALID_PARAMETER, player.initializeOnAirMedia("CH7"));
        assertEquals(MediaResult.MEDIA_SUCCESS, player.initializeOnAirMedia("CH9"));
        // Live content refuses seeking, a speed change, replay and bookmarks.
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.seekTo(1000));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.setSpeed(PlaybackSpeed.SPEED_2));
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.replay());
        assertFalse(player.setBookMark(1000, context.getFilesDir()));

        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        advance(250);
        // The missing stream yields MEDIA_PLAY_ERROR and never MEDIA_PLAYED, and the player state
        // reads 7.
        awaitEvent(MediaEvent.MEDIA_PLAY_ERROR);
        assertEquals(7, player.getMediaPlayer().getPlayerState());
        assertEquals(0, count(MediaEvent.MEDIA_PLAYED));
    }
}
