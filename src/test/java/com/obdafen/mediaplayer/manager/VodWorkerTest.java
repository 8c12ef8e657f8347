/*
 * Exercises streamed lectures on the shared player: the kids allowance, watch-log calls to the
 * server, SMI captions, quality choice under play type 1 and reconnects. play() sets the lecture
 * as MEDIA_SINGLE_STREAMING, awaits MEDIA_OPENED, initializes at the given quality and speed, then
 * plays and ticks 250 ms until MEDIA_PLAYED. It waits only for a first MEDIA_OPENED and
 * MEDIA_PLAYED, so a caller that plays twice clears the events first.
 */
package com.obdafen.mediaplayer.manager;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdafen.mediaplayer.model.CaptionItem;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Lectures (VOD) under the kids time limit: the day's allowance (their playing through the video page: VideoFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class VodWorkerTest extends PlayerTestBase {

    /** Opens the lecture, initializes it at the quality and speed, plays it until Playing. */
    private VodMedia play(VodMedia lecture, QualityLevel quality, PlaybackSpeed speed) {
        assertEquals(MediaResult.MEDIA_SUCCESS, player.setVodContent(MediaType.MEDIA_SINGLE_STREAMING, lecture));
        awaitEvent(MediaEvent.MEDIA_OPENED);
        assertEquals(MediaResult.MEDIA_SUCCESS, player.initializeVodMedia(quality, speed));
        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        advance(250);
        awaitEvent(MediaEvent.MEDIA_PLAYED);
        return lecture;
    }

    @Test
    public void kidsAllowanceIsFullOnTheFirstDayAndAgainTheNextDay() throws Exception {
        kidsAllowanceIsWholeOnTheFirstDayAndAgainTheNextDay(n -> {
            // play() waits for counts of 1, so the events from the previous play are cleared
            // first.
            events.clear();
            play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        });
    }

    @Test
    public void watchLogsOfAPauseAStopAndTheProgressCarryTheTimeWatched() throws Exception {
        play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        // Real sleeps, not looper ticks, let more than a second of wall time pass before each
        // pause, stop and seek. Each of these must bring exactly one more watchLog call, three in
        // all.
        Thread.sleep(1100);
        player.pause();
        await(() -> rule.server.calls("tvapp/vod/watchLog").size() == 1);
        player.play();
        Thread.sleep(1100);
        player.stop();
        await(() -> rule.server.calls("tvapp/vod/watchLog").size() == 2);
        // After the stop, play and one tick restart the lecture before the seek to 70000 ms.
        player.play();
        advance(250);
        Thread.sleep(1100);
        player.seekTo(70000);
        advance(250);
        await(() -> rule.server.calls("tvapp/vod/watchLog").size() == 3);
        // Every logged lstContTime must be at least 1.
        for (ApiServer.Call log : rule.server.calls("tvapp/vod/watchLog")) {
            assertTrue(Integer.parseInt(log.params.get("lstContTime")) >= 1);
        }
    }

    @Test
    public void captionsOfTwoCuesShowTheFirst() throws Exception {
        File smi = new File(context.getCacheDir(), "two.smi");
        // Cues fall at 1000 and 3000 ms. The 250 ms in play plus 1000 ms more puts playback past
        // the first cue and short of the second, so the caption is the first cue's text.
        Files.write(smi.toPath(), "<SAMI><BODY>\n<SYNC Start=1000><P>첫째\n<SYNC Start=3000><P>둘째\n</BODY></SAMI>\n"
                .getBytes(StandardCharsets.UTF_8));
        VodMedia lecture = lecture("science-1");
        // The caption comes from a file URI in the cache directory rather than from the server.
        lecture.getCaptions().add(new CaptionItem(QualityLevel.QUALITY_NORMAL, smi.toURI().toString()));
        play(lecture, QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        advance(1000);
        await(() -> "첫째".equals(lecture.getCaption()));
    }

    @Test
    public void playTypeOneOpensTheFirstQualityThatHasAnAddress() {
        // Play type 1 has an empty LOW address and only NORMAL set, and opening must still reach
        // science-1's 125500 ms duration.
        VodMedia lecture = new VodMedia("과학 1강", "C100", "S1", "L-science-1", 1);
        lecture.setUrl(QualityLevel.QUALITY_LOW, "");
        lecture.setUrl(QualityLevel.QUALITY_NORMAL, rule.server.baseUrl() + "vod/science-1.m3u8");
        lecture.setAccess(true, false);
        play(lecture, QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        assertEquals(125500, lecture.getDuration());
    }

    @Test
    public void droppedLectureIsReconnectedUntilItIsBackOrStoppedOrReleased() {
        // Once the lecture plays, the shared base routine checks drops, reconnects, stop and
        // release.
        play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        reconnectsEndWhenTheStreamIsBackOrOnAStopOrARelease();
    }
}
