package com.obdafen.mediaplayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdafen.common.AppConfig;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

/** Live channels: a guide whose programme has ended is refreshed as playback goes on (the rest: VideoFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class OnAirWorkerTest extends PlayerTestBase {

    /** "HH:mm" of the broadcast day (from 06:00, hours 24-29 after midnight), minutes from now. */
    private static String broadcastTime(int minutesFromNow) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutesFromNow;
        if (now.get(Calendar.HOUR_OF_DAY) < 6) minute += 24 * 60;
        return String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
    }

    /** Plays channel CH1 of a guide whose programme runs from and to the minutes from now, until Playing. */
    private void playChannel(int from, int to) {
        ChannelGuide startGuide = new ChannelGuide();
        startGuide.addChannel(new Channel("CH1", "1TV", broadcastTime(from), broadcastTime(to),
                rule.server.baseUrl() + "live/ch1.m3u8", "", "지난 프로그램", "", 0, false));
        startGuide.setSelectChannel("CH1");

        assertEquals(MediaResult.MEDIA_SUCCESS, player.setOnAirContent(startGuide));
        awaitEvent(MediaEvent.MEDIA_OPENED);
        assertEquals(MediaResult.MEDIA_SUCCESS, player.initializeOnAirMedia("CH1"));
        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        advance(250);
        awaitEvent(MediaEvent.MEDIA_PLAYED);
        assertEquals(MediaType.MEDIA_ON_AIR, player.getMediaType());
    }

    @Test
    public void guideOfAnEndedProgrammeIsRefreshedOnTheFirstTick() {
        playChannel(-61, -1);

        // The programme has ended: the first tick asks the server for the guide of now.
        advance(250);
        awaitEvent(MediaEvent.MEDIA_UPDATED);
        Channel now = guide.getMediaItem();
        assertEquals("CH1", now.getChannelCode());
        assertFalse(now.isNoSignal());
        assertTrue(now.getPosition() >= 0 && now.getPosition() < now.getDuration());
        assertTrue(player.isPlaying());
    }

    @Test
    public void guideRequestThatFailedIsMadeAgainOnALaterTick() {
        AppConfig.setBaseUrl("http://127.0.0.1:1/");
        playChannel(-61, -1);
        advance(250);
        awaitEvent(MediaEvent.MEDIA_UPDATED_FAIL);

        AppConfig.setBaseUrl(rule.server.baseUrl());
        awaitEvent(MediaEvent.MEDIA_UPDATED);
        assertEquals("CH1", guide.getMediaItem().getChannelCode());
    }

    @Test
    public void droppedChannelIsReconnectedUntilItIsBackOrStoppedOrReleased() {
        playChannel(-1, 60);
        reconnectsEndWhenTheStreamIsBackOrOnAStopOrARelease();
    }
}
