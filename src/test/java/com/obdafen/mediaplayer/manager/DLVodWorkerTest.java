/*
 * Plays a lecture that downloaded() writes under the app's files directory, using the shared
 * PlayerTestBase player as MEDIA_DOWNLOAD_PLAY content. play() asserts each step in order: open,
 * duration, initialize and play, then a 250 ms tick until MEDIA_PLAYED. Its n matches the event
 * counts, which accumulate, so play can run twice in one test. The kids-allowance test hands play
 * to the base class's two-day check.
 */
package com.obdafen.mediaplayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Downloaded lectures: played from the device's files. */
@RunWith(RobolectricTestRunner.class)
public class DLVodWorkerTest extends PlayerTestBase {

    /** A lecture of two 10 s segments in the device's files. */
    private VodMedia downloaded() throws Exception {
        File folder = new File(context.getFilesDir(), "download/science-2");
        folder.mkdirs();
        // Two EXTINF:10.0 entries give the 20000 ms duration asserted in play, and EXT-X-ENDLIST
        // marks the playlist as complete.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < 2; i++) {
            Files.write(new File(folder, i + ".ts").toPath(), new byte[188]);
            playlist.append("#EXTINF:10.0,\n").append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        File file = new File(folder, "index.m3u8");
        Files.write(file.toPath(), playlist.toString().getBytes(StandardCharsets.UTF_8));
        VodMedia lecture = new VodMedia("과학 2강", "C100", "S1", "L-science-2", 2);
        // Only QUALITY_NORMAL gets an address, the local file path, which matches the quality
        // play() initializes.
        lecture.setUrl(QualityLevel.QUALITY_NORMAL, file.getPath());
        return lecture;
    }

    /** Opens the lecture and plays it until Playing, the n-th. */
    private void play(VodMedia lecture, int n) {
        assertEquals(MediaResult.MEDIA_SUCCESS, player.setVodContent(MediaType.MEDIA_DOWNLOAD_PLAY, lecture));
        // Counts are cumulative, so a second play in the same test waits for the second
        // MEDIA_OPENED and the second MEDIA_PLAYED.
        awaitEvent(MediaEvent.MEDIA_OPENED, n);
        assertEquals(20000, lecture.getDuration());
        assertEquals(MediaResult.MEDIA_SUCCESS, player.initializeVodMedia(QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1));
        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        advance(250);
        awaitEvent(MediaEvent.MEDIA_PLAYED, n);
    }

    @Test
    public void downloadedFilePlaysToItsEnd() throws Exception {
        play(downloaded(), 1);
        // setBookMark returns false for this downloaded content.
        assertFalse(player.setBookMark(1000, context.getFilesDir()));

        // 20000 ms of ticks covers both 10 s segments, giving exactly one MEDIA_END and no play
        // error.
        advance(20000);
        assertEquals(1, count(MediaEvent.MEDIA_END));
        assertEquals(0, count(MediaEvent.MEDIA_PLAY_ERROR));
    }

    @Test
    public void kidsAllowanceIsTheWholeDailyLimitOnTheFirstDayAndAgainTheNextDay() throws Exception {
        // Each call runs downloaded() again, rewriting the same files before that play.
        kidsAllowanceIsWholeOnTheFirstDayAndAgainTheNextDay(n -> play(downloaded(), n));
    }
}
