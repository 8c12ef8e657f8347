package com.obdafen.mediaplayer.manager;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.CaptionItem;
import com.obdafen.mediaplayer.model.KidsZoneReason;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.PlaybackSpeed;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.BookMarkDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Lectures (VOD): playback with its quality and speed, logs, bookmarks, captions, reconnects. */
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
    public void lecturePlaysAtItsQualityAndSpeedSeeksPausesResumesAndLogsTheWatching() throws Exception {
        logIn("student1");
        VodMedia lecture = play(lecture("science-1"), QualityLevel.QUALITY_HIGH, PlaybackSpeed.SPEED_1);
        assertEquals(125500, vod.getDuration());
        await(() -> rule.server.lastCall("tvapp/vod/hitLog") != null);
        Map<String, String> hit = rule.server.lastCall("tvapp/vod/hitLog");
        assertEquals("L-science-1", hit.get("lectId"));
        assertEquals(QualityLevel.getCode(QualityLevel.QUALITY_HIGH), hit.get("vodType"));
        assertEquals(new Encryptor().encrypt("student1"), hit.get("userId"));

        assertEquals(MediaResult.MEDIA_SUCCESS, player.setSpeed(PlaybackSpeed.SPEED_2));
        assertEquals(PlaybackSpeed.SPEED_2, vod.getSpeed());
        long before = player.getMediaPlayer().getTime();
        advance(2000);
        assertEquals(before + 3000, player.getMediaPlayer().getTime());
        assertEquals(MediaResult.MEDIA_SUCCESS, player.seekTo(60000));
        advance(1000);
        assertEquals(MediaResult.MEDIA_SUCCESS, player.pause());
        awaitEvent(MediaEvent.MEDIA_PAUSED);
        assertEquals(61500, lecture.getLastPosition());
        await(() -> rule.server.lastCall("tvapp/vod/watchLog") != null);
        Map<String, String> watch = rule.server.lastCall("tvapp/vod/watchLog");
        assertEquals("61", watch.get("lstStdyLcn"));
        assertEquals("C100", watch.get("courseId"));

        advance(1000);
        assertEquals(61500, player.getMediaPlayer().getTime());
        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        awaitEvent(MediaEvent.MEDIA_PLAYED, 2);
        await(() -> rule.server.calls("tvapp/vod/hitLog").size() == 2);
        advance(1000);
        assertEquals(63000, player.getMediaPlayer().getTime());
        assertTrue(player.isPlaying());
    }

    @Test
    public void bookmarksAreListedOnOpenSavedWithAThumbnailAndRemovedThroughTheServer() throws Exception {
        logIn("student1");
        File thumbnail = new File(context.getCacheDir(), "bookmark.jpg");
        Files.write(thumbnail.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        final boolean[] saved = {false};
        NetowrkManager.getInstance().loaderSaveBookMark(context, "student1", "L-science-1", 30000, thumbnail,
                new NetowrkManager.DataListener<BookMarkDto>() {
                    @Override
                    public void onSuccess(BookMarkDto data) {
                        saved[0] = true;
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        await(() -> saved[0]);

        VodMedia lecture = play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        await(() -> lecture.getBookmarks().size() == 1);
        assertEquals(30000, lecture.getBookmarks().get(0).getPlayTime());

        advance(10000);
        assertTrue(player.setBookMark(player.getMediaPlayer().getTime(), thumbnail));
        await(() -> lecture.getBookmarks().size() == 2);
        assertEquals(10250, lecture.getBookmarks().get(0).getPlayTime());
        assertArrayEquals(Files.readAllBytes(thumbnail.toPath()),
                rule.server.calls("tvapp/bookmark/save").get(1).files.get("thumbnailData"));

        String older = lecture.getBookmarks().get(1).getId();
        assertTrue(player.removeBookMark(older));
        await(() -> lecture.getBookmarks().size() == 1);
        assertEquals(10250, lecture.getBookmarks().get(0).getPlayTime());
        assertEquals(older, rule.server.lastCall("tvapp/bookmark/remove").get("bookmarkId"));
    }

    @Test
    public void smiCaptionsLoadAndShowInTimeAlsoAfterAPause() {
        VodMedia lecture = lecture("science-1");
        lecture.getCaptions().add(new CaptionItem(QualityLevel.QUALITY_NORMAL, rule.server.baseUrl() + "smi/science-1.smi"));
        play(lecture, QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        assertTrue(new File(context.getFilesDir(), "smi/science-1.smi").isFile());

        advance(1250);
        await(() -> "안녕하세요, 과학 1강입니다.".equals(lecture.getCaption()));
        advance(3000);
        await(() -> "오늘은 물의 순환을 배웁니다.".equals(lecture.getCaption()));
        assertTrue(count(MediaEvent.MEDIA_DISPLAY_CAPTION) >= 2);

        assertEquals(MediaResult.MEDIA_SUCCESS, player.pause());
        awaitEvent(MediaEvent.MEDIA_PAUSED);
        assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
        advance(4000);
        await(() -> "바닷물이 햇빛에 증발합니다.".equals(lecture.getCaption()));
    }

    @Test
    public void droppedStreamIsRetriedFourTimesThenReported() {
        play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        advance(5000);
        rule.server.stop();

        // The next segment can't be read: the stream ends early, and each reconnect fails.
        advance(5000);
        assertEquals(1, count(MediaEvent.MEDIA_NETWORK_RETRY));
        assertEquals(0, count(MediaEvent.MEDIA_END));
        advance(20000);
        assertEquals(4, count(MediaEvent.MEDIA_PLAY_ERROR));
        assertEquals(1, count(MediaEvent.MEDIA_NETWORK_RETRY_FAIL));
        assertFalse(player.isPlaying());
        advance(10000);
        assertEquals(4, count(MediaEvent.MEDIA_PLAY_ERROR));
    }

    @Test
    public void kidsLimitExpiryReachesPlayerConfig() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setKidsMode(true);
        prefs.setLastWatchTime(System.currentTimeMillis());
        prefs.setRemainingWatchTime(300);
        player.registerKidszoneListener(PlayerConfig.getInstance(context));

        play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        Thread.sleep(400);
        advance(250);
        assertEquals(KidsZoneReason.KIDSZONE_EXPIRED, PlayerConfig.getInstance(context).getLastKidsZoneEvent());
        assertEquals(0, prefs.getRemainingWatchTime());
    }

    @Test
    public void kidsAllowanceIsFullOnTheFirstDayAndAgainTheNextDay() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setKidsMode(true);
        player.registerKidszoneListener(PlayerConfig.getInstance(context));

        play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        advance(1000);
        assertNull(PlayerConfig.getInstance(context).getLastKidsZoneEvent());
        assertTrue(prefs.getRemainingWatchTime() > prefs.getWatchLimit() - 5000);

        // Yesterday's time was used up; today's is whole again.
        assertEquals(MediaResult.MEDIA_SUCCESS, player.stop());
        advance(250);
        prefs.setLastWatchTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        prefs.setRemainingWatchTime(0);
        events.clear();
        play(lecture("science-1"), QualityLevel.QUALITY_NORMAL, PlaybackSpeed.SPEED_1);
        advance(1000);
        assertNull(PlayerConfig.getInstance(context).getLastKidsZoneEvent());
        assertTrue(prefs.getRemainingWatchTime() > prefs.getWatchLimit() - 5000);
    }
}
