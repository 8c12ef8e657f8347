/*
 * Plays a free news clip through the shared player as MEDIA_NEWS_STREAMING content and checks how
 * it ends, replays and reconnects. playClip opens the server's news-1 playlist and checks its
 * 24500 ms duration. It then initializes at normal quality and speed 1 and ticks until
 * MEDIA_PLAYED. Both tests start from that state.
 */
package com.obdafen.mediaplayer.manager;

import static org.junit.Assert.assertEquals;

import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News clips: free, played at normal speed to their end. */
@RunWith(RobolectricTestRunner.class)
public class NewsWorkerTest extends PlayerTestBase {

    /** Opens the clip and plays it until Playing. */
    private VodMedia playClip() {
        VodMedia clip = new VodMedia("저녁 뉴스", null, null, null, 2);
        clip.setUrl(QualityLevel.QUALITY_NORMAL, rule.server.baseUrl() + "vod/news-1.m3u8");
        // The clip has no course or lecture ids, and it gets setAccess(false, true) where the base
        // lecture() uses (true, false).
        clip.setAccess(false, true);

        assertEquals(MediaResult.MEDIA_SUCCESS, player.setVodContent(MediaType.MEDIA_NEWS_STREAMING, clip));
        awaitEvent(MediaEvent.MEDIA_OPENED);
        assertEquals(24500, clip.getDuration());
        assertEquals(MediaResult.MEDIA_SUCCESS, player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1));
        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        advance(250);
        awaitEvent(MediaEvent.MEDIA_PLAYED);
        return clip;
    }

    @Test
    public void newsClipPlaysToItsEndAndReplays() {
        playClip();
        // A news clip refuses a speed change while it plays.
        assertEquals(MediaResult.MEDIA_INVALID_STATE, player.setSpeed(PlaybackSpeed.SPEED_2));

        // 25000 ms of ticks runs past the 24500 ms clip, giving one MEDIA_END with no reconnect
        // attempt.
        advance(25000);
        assertEquals(1, count(MediaEvent.MEDIA_END));
        assertEquals(0, count(MediaEvent.MEDIA_NETWORK_RETRY));
        assertEquals(6, player.getMediaPlayer().getPlayerState());

        // replay restarts from the start: after 1000 ms of ticks MEDIA_PLAYED has arrived a second
        // time and the time reads 1000.
        assertEquals(MediaResult.MEDIA_SUCCESS, player.replay());
        advance(1000);
        assertEquals(2, count(MediaEvent.MEDIA_PLAYED));
        assertEquals(1000, player.getMediaPlayer().getTime());
    }

    @Test
    public void droppedClipIsReconnectedUntilItIsBackOrStoppedOrReleased() {
        playClip();
        reconnectsEndWhenTheStreamIsBackOrOnAStopOrARelease();
    }
}
