/*
 * Exercises the video page of the main screen end to end. A ServerRule serves the streams,
 * captions, guide and log endpoints and records each call, and the main looper's clock is moved in
 * 250 ms steps to drive playback. Each test opens MainActivity and shows either a link built by
 * lecture() or an on-air link. It waits for the shared MediaManager to play, then clicks views
 * found screen by screen and asserts on their texts, on the player's position and state, and on
 * the calls the server saw. The activity stack is cleared before every test; afterwards the
 * activity is torn down and the player unloaded.
 */
package com.obdafen.android.components.fragment;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdafen.android.EBSApplication;
import com.obdafen.android.R;
import com.obdafen.android.components.BaseActivity;
import com.obdafen.android.components.KidsZoneTimeOutPinActivity;
import com.obdafen.android.components.MainActivity;
import com.obdafen.android.watch.EbsTvProvider;
import com.obdafen.common.AppConfig;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.PlayerCallback;
import com.obdafen.mediaplayer.manager.MediaManager;
import com.obdafen.mediaplayer.model.Channel;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.model.VideoItem;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.BookMarkDto;
import com.obdafen.mediaplayer.ui.VideoPlayEndView;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The video page in the main screen: the player with its controls, options, end screen and channel strip. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    /**
     * Serves the streams under baseUrl and records requests, which tests read back with calls and
     * lastCall. stop() cuts the stream off mid-play.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    private ActivityController<MainActivity> main;
    private MediaManager player;

    @Before
    public void startApp() {
        app = TestApp.started();
        // The player comes from MediaManager.getInstance and is pointed at the application context
        // before any page is opened.
        player = MediaManager.getInstance(app);
        player.setContext(app);
        // Drops activities left in the static stack by an earlier test so that this test cannot
        // see them.
        BaseActivity.getActivityStack().clear();
    }

    @After
    public void closeApp() {
        // Teardown runs pause, stop and destroy in that order, and unloads the player only when a
        // test left it loaded.
        if (main != null) main.pause().stop().destroy();
        if (player.isPlayerLoaded()) player.unloadPlayer();
    }

    /** The main screen, with the video page of a link open. */
    private void open(int videoType, String link) {
        open(new Intent(app, MainActivity.class), videoType, link);
    }

    private void open(Intent start, int videoType, String link) {
        // setup() takes the activity through create, start and resume before the video page is
        // shown. The 250 ms advance then lets the page's first posted work run.
        main = Robolectric.buildActivity(MainActivity.class, start).setup();
        main.get().showVideoPage(videoType, link);
        advance(250);
    }

    /** A lecture link of the server's science-1 stream; more gives other or further parameters. */
    private String lecture(String... more) {
        // A LinkedHashMap keeps the parameter order and lets a key given in more replace its
        // default in place.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("link", "vod");
        query.put("lectId", "L100");
        query.put("courseId", "C100");
        query.put("stepId", "S1");
        query.put("title", "과학 1강");
        query.put("url", rule.server.baseUrl() + "vod/science-1.m3u8");
        // more is read as key, value pairs, so an odd count would index past its end. Example:
        // more = {"full", "Y"} adds full=Y after the defaults.
        for (int i = 0; i < more.length; i += 2) query.put(more[i], more[i + 1]);
        // Values are appended through Uri.Builder, which encodes them, so titles with spaces or
        // non-ASCII letters keep their text.
        Uri.Builder link = Uri.parse(AppConfig.linkBaseUrl).buildUpon();
        for (Map.Entry<String, String> parameter : query.entrySet()) link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        return link.build().toString();
    }

    /** Moves the main looper's clock, and so playback, on by ms, in the player's 250 ms steps. */
    private static void advance(long ms) {
        // Moves are whole 250 ms steps, so ms is rounded up to a multiple of 250: advance(100)
        // moves 250 ms, and advance(1000) takes four steps.
        for (long done = 0; done < ms; done += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    /** A view of one of the player's screens (their views share ids). */
    private View in(int screen, int id) {
        // The same ids occur in several screens, so the screen's own view is looked up first and
        // the id is searched only inside it.
        return view(screen).findViewById(id);
    }

    private String text(int screen, int id) {
        return ((TextView) in(screen, id)).getText().toString();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void controlsShowTitleTimeAndDurationAndDrivePlayPauseAndFullScreen() throws Exception {
        TestApp.loggedIn("viewer01", "tv1234", false);
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y"));
        await(() -> player.isPlaying());
        assertEquals("과학 1강", text(R.id.video_control, R.id.topview_title));
        advance(2000);
        // The science-1 stream lasts 125500 ms, shown as 02:05. After 2000 ms of play the clock
        // reads 00:02.
        assertEquals("02:05", text(R.id.video_control, R.id.playview_end_time_text));
        assertEquals("00:02", text(R.id.video_control, R.id.playview_play_time_text));
        assertTrue(shown(in(R.id.video_control, R.id.playview_pause)));
        await(() -> rule.server.lastCall("tvapp/vod/hitLog") != null);
        // The hit log carries the user id encrypted by Encryptor, so the expected value is the
        // same id put through a new Encryptor.
        assertEquals(new Encryptor().encrypt("viewer01"), rule.server.lastCall("tvapp/vod/hitLog").get("userId"));

        in(R.id.video_control, R.id.playview_pause).performClick();
        advance(250);
        assertFalse(player.isPlaying());
        assertTrue(shown(in(R.id.video_control, R.id.playview_play)));
        // While paused, the looper clock runs on but the play time stays at 00:02. After resuming,
        // 1000 ms more makes it 00:03.
        advance(1000);
        assertEquals("00:02", text(R.id.video_control, R.id.playview_play_time_text));
        in(R.id.video_control, R.id.playview_play).performClick();
        advance(1000);
        assertTrue(player.isPlaying());
        assertEquals("00:03", text(R.id.video_control, R.id.playview_play_time_text));
        // Resuming sends a second hit log, and the watch log reports the last position in whole
        // seconds, here 2.
        await(() -> rule.server.calls("tvapp/vod/hitLog").size() == 2 && rule.server.lastCall("tvapp/vod/watchLog") != null);
        assertEquals("2", rule.server.lastCall("tvapp/vod/watchLog").get("lstStdyLcn"));

        // Full screen swaps the normal controls for the full ones. The first Back only leaves full
        // screen and keeps playing; the second unloads the player and brings back the home
        // buttons.
        in(R.id.video_control, R.id.playview_size_bottom).performClick();
        assertFalse(shown(view(R.id.video_control)));
        assertTrue(shown(view(R.id.video_control_full)));
        advance(1000);
        assertEquals("00:04", text(R.id.video_control_full, R.id.playview_play_time_text));
        main.get().onBackPressed();
        assertTrue(shown(view(R.id.video_control)));
        assertTrue(player.isPlaying());
        assertFalse(shown(view(R.id.layout_home_btns)));
        main.get().onBackPressed();
        advance(250);
        assertFalse(player.isPlayerLoaded());
        assertTrue(shown(view(R.id.layout_home_btns)));
    }

    @Test
    public void aPreviewSeeksOnlyWithinItsFirst15Percent() {
        // full=N makes the lecture a preview, marked by the sample badge.
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "N"));
        await(() -> player.isPlaying());
        advance(250);
        assertTrue(shown(in(R.id.video_control, R.id.topview_sample)));
        SeekBar seekBar = (SeekBar) in(R.id.video_control, R.id.playview_seekbar);
        // The seek bar ends at 15% of the 125500 ms duration: 125500 × 0.15 = 18825.
        assertEquals(18825, seekBar.getMax());

        // Half the width asks for 9412.5 ms, checked to within 250 ms. The full width stops at the
        // 18825 ms bound.
        drag(seekBar, seekBar.getWidth() / 2);
        assertEquals(9412, player.getMediaPlayer().getTime(), 250);
        drag(seekBar, seekBar.getWidth());
        assertEquals(18825, player.getMediaPlayer().getTime(), 1);
        advance(1000);
        // From 18825 ms, 1000 ms more reaches 19825 ms, shown as 00:19, so playback itself runs
        // past the seek bound.
        assertEquals("00:19", text(R.id.video_control, R.id.playview_play_time_text));
    }

    /** A finger drawn along the seek bar from its start to x. */
    private static void drag(SeekBar seekBar, int x) {
        // Down at x = 0, a move to x and an up there, 100 ms apart and all at mid-height, so the
        // thumb follows a real drag rather than a single tap.
        long now = SystemClock.uptimeMillis();
        int y = seekBar.getHeight() / 2;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void optionsPickQualityAndSpeed() {
        // Passing a highUrl is what makes the high quality option available.
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y",
                "highUrl", rule.server.baseUrl() + "vod/science-1.m3u8?q=high"));
        await(() -> player.isPlaying());
        advance(5000);
        in(R.id.video_control, R.id.topview_option).performClick();
        assertTrue(shown(view(R.id.video_option)));
        assertEquals("일반화질", text(R.id.video_option, R.id.tv_option_qual_blue));

        in(R.id.video_option, R.id.rl_option_qual).performClick();
        // The low quality option stays hidden while the high one is offered.
        assertFalse(shown(in(R.id.video_option, R.id.sec_qual_low)));
        assertTrue(shown(in(R.id.video_option, R.id.sec_qual_high)));
        in(R.id.video_option, R.id.sec_qual_high).performClick();
        // Switching quality keeps the position: 5000 ms played plus the 250 ms step gives 5250,
        // within 250 ms. The new hit log carries vodType H.
        advance(250);
        assertEquals("고화질", text(R.id.video_option, R.id.tv_option_qual_blue));
        await(() -> "H".equals(rule.server.lastCall("tvapp/vod/hitLog").get("vodType")));
        assertTrue(player.isPlaying());
        assertEquals(5250, player.getMediaPlayer().getTime(), 250);

        in(R.id.video_option, R.id.rl_option_speed).performClick();
        // sec_speed_2 picks 1.5 times speed, so 2000 ms of looper time move the position by
        // exactly 3000 ms.
        in(R.id.video_option, R.id.sec_speed_2).performClick();
        assertEquals("1.5배", text(R.id.video_option, R.id.tv_option_speed_blue));
        long before = player.getMediaPlayer().getTime();
        advance(2000);
        assertEquals(before + 3000, player.getMediaPlayer().getTime());

        in(R.id.video_option, R.id.option_exit).performClick();
        assertFalse(shown(view(R.id.video_option)));
    }

    @Test
    public void captionsOfTheLinkShowInTimeAlsoAfterAPauseTheLastClearsAndTheOptionsTurnThemOff() {
        // The caption link points the page at an SMI file served by the rule.
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y",
                "caption", rule.server.baseUrl() + "smi/science-1.smi"));
        await(() -> player.isPlaying());
        TextView caption = (TextView) view(R.id.video_caption);
        // Captions follow the play position: after 1250 ms the first line shows, and after 3000 ms
        // more the second.
        advance(1250);
        await(() -> "안녕하세요, 과학 1강입니다.".equals(caption.getText().toString()));
        advance(3000);
        await(() -> "오늘은 물의 순환을 배웁니다.".equals(caption.getText().toString()));

        in(R.id.video_control, R.id.playview_pause).performClick();
        // The 1000 ms spent paused are not counted, so the third line comes 4000 ms after
        // resuming, and the next 4000 ms clear it.
        advance(1000);
        in(R.id.video_control, R.id.playview_play).performClick();
        advance(4000);
        await(() -> "바닷물이 햇빛에 증발합니다.".equals(caption.getText().toString()));
        advance(4000);
        // String.trim drops only characters up to U+0020, so no-break spaces are first turned into
        // plain spaces for a blank caption to read as empty.
        await(() -> caption.getText().toString().replace('\u00a0', ' ').trim().isEmpty());

        in(R.id.video_control, R.id.topview_option).performClick();
        assertEquals("자막 켜짐", text(R.id.video_option, R.id.tv_option_sub_blue));
        // The subtitle option switches its label to off and hides the caption view.
        in(R.id.video_option, R.id.rl_option_sub).performClick();
        assertEquals("자막 꺼짐", text(R.id.video_option, R.id.tv_option_sub_blue));
        assertFalse(shown(caption));
    }

    @Test
    public void bookmarksAreListedAddedJumpedToAndDeleted() throws Exception {
        TestApp.loggedIn("viewer01", "tv1234", false);
        // A picture file is written and a bookmark at 30000 ms is saved through the network
        // manager before the page opens, so the lecture starts with one bookmark. The one-element
        // array lets the listener set a flag that the await lambda can read.
        File picture = new File(app.getCacheDir(), "earlier.jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        final boolean[] saved = {false};
        NetowrkManager.getInstance().loaderSaveBookMark(app, "viewer01", "L100", 30000, picture,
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

        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y"));
        // The test waits for the forward-bookmark button as a sign that the saved bookmark has
        // been loaded.
        await(() -> player.isPlaying() && shown(in(R.id.video_control, R.id.playview_bookmark_forward)));
        advance(10000);
        in(R.id.video_control, R.id.topview_bookmark).performClick();
        // The bookmark button adds one at the current place, near 10000 ms, listed first, ahead of
        // the earlier bookmark.
        await(() -> lectureShown().getBookmarks().size() == 2);
        long added = lectureShown().getBookmarks().get(0).getPlayTime();
        assertEquals(10000, added, 500);
        // The second save call, the one made by the button, uploads a thumbnailData file whose
        // first two bytes are checked.
        byte[] thumbnail = rule.server.calls("tvapp/bookmark/save").get(1).files.get("thumbnailData");
        assertEquals((byte) 0xFF, thumbnail[0]);
        assertEquals((byte) 0xD8, thumbnail[1]);

        // Forward jumps straight to the 30000 ms bookmark. After one step the bookmark button
        // shows as selected there.
        in(R.id.video_control, R.id.playview_bookmark_forward).performClick();
        assertEquals(30000, player.getMediaPlayer().getTime());
        advance(250);
        assertTrue(in(R.id.video_control, R.id.topview_bookmark).isSelected());
        String earlier = lectureShown().getBookmarks().get(1).getId();
        // Pressing the selected button removes the earlier bookmark, now at index 1, and the
        // remove call names its id.
        in(R.id.video_control, R.id.topview_bookmark).performClick();
        await(() -> lectureShown().getBookmarks().size() == 1);
        assertEquals(earlier, rule.server.lastCall("tvapp/bookmark/remove").get("bookmarkId"));

        // Back then jumps to the bookmark added during play.
        in(R.id.video_control, R.id.playview_bookmark_back).performClick();
        assertEquals(added, player.getMediaPlayer().getTime());
    }

    private VideoFragment videoPage() {
        // Returns the first VideoFragment among the activity's fragments, and fails the test with
        // an AssertionError when there is none.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) return (VideoFragment) fragment;
        }
        throw new AssertionError("no video page");
    }

    /** The lecture the video page plays. */
    private VodMedia lectureShown() {
        return (VodMedia) videoPage().getMediaItem();
    }

    @Test
    public void endScreenOffersReplayAndTheNextVideo() {
        String next = lecture("title", "과학 2강", "full", "Y");
        // 25000 ms of play reach the end of the news-1 stream, and the next parameter fills the
        // next-video panel.
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y",
                "url", rule.server.baseUrl() + "vod/news-1.m3u8", "next", next));
        await(() -> player.isPlaying());
        advance(25000);
        assertTrue(shown(view(R.id.video_end)));
        assertEquals("과학 1강", text(R.id.video_end, R.id.topview_title));
        assertTrue(shown(in(R.id.video_end, R.id.layout_next)));
        assertEquals("과학 2강", text(R.id.video_end, R.id.tv_video_program_title));

        // Replay starts again from zero: after 1000 ms the position is exactly 1000.
        in(R.id.video_end, R.id.playview_replay_btn).performClick();
        advance(1000);
        assertFalse(shown(view(R.id.video_end)));
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getMediaPlayer().getTime());

        // Another 24000 ms end the stream again. The next video's picture then opens that video,
        // with its own title and the science-1 duration of 125500 ms.
        advance(24000);
        in(R.id.video_end, R.id.iv_video).performClick();
        await(() -> player.isPlaying());
        assertEquals("과학 2강", text(R.id.video_control, R.id.topview_title));
        assertEquals(125500, lectureShown().getDuration());
    }

    @Test
    public void fullScreenEndListShowsTheNextVideosOfTheLectureBoundLast() {
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y",
                "url", rule.server.baseUrl() + "vod/news-1.m3u8", "next", lecture("title", "과학 2강")));
        await(() -> player.isPlaying());
        in(R.id.video_control, R.id.playview_size_bottom).performClick();
        advance(25000);
        RecyclerView list = (RecyclerView) in(R.id.video_end_full, R.id.play_end_view_layout);
        // Each row's second child holds the title followed by a line break.
        assertEquals("과학 2강\n", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());

        VideoItem next = new VideoItem();
        next.programTitle = "과학 3강";
        next.subTitle = "";
        // A second lecture whose next item is lecture 3, bound to the full end view, replaces the
        // list's first row after one step.
        VodMedia other = new VodMedia("과학 2강", "C100", "S2", "L101", 2);
        other.setNextItem(next);
        ((VideoPlayEndView) view(R.id.video_end_full)).bindPlayInfo(other, 0);
        advance(250);
        assertEquals("과학 3강\n", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void liveLinkPlaysItsChannelOfTheGuideAndTheGuideRefreshesWhenAProgrammeEnds() throws Exception {
        // An on-air link picks its channel from selectChannel.
        open(MediaType.MEDIA_ON_AIR.getValue(), AppConfig.linkBaseUrl + "?link=onair&selectChannel=CH2");
        await(() -> player.isPlaying());
        advance(250);
        Channel channel = (Channel) videoPage().getMediaItem();
        assertEquals("CH2", channel.getChannelCode());
        // The title joins the channel's name and its programme, and the time texts come from the
        // channel itself.
        assertEquals("2TV, " + channel.getProgramTitle(), text(R.id.video_control, R.id.topview_title));
        assertEquals(channel.getPlayTimeText(), text(R.id.video_control, R.id.playview_play_time_text));
        assertEquals(channel.getEndTimeText(), text(R.id.video_control, R.id.playview_end_time_text));

        // The guide is asked for again 4 s after the nearest end of a programme.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The nearest end is the smallest of duration minus position over every channel in the
        // guide.
        long nearestEnd = Long.MAX_VALUE;
        ChannelGuide guide = player.getCurrentEpg();
        for (int i = 0; i < guide.getCount(); i++) {
            nearestEnd = Math.min(nearestEnd, guide.getChannel(i).getDuration() - guide.getChannel(i).getPosition());
        }
        // The refresh alarm is set 4000 ms after that end, measured from now, with 1500 ms of
        // leeway for the time that has passed since it was set.
        assertEquals(nearestEnd + 4000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1500);
        // Firing the alarm by hand makes a second channel list request, after which the page still
        // plays CH2.
        alarm.operation.send();
        await(() -> rule.server.calls("tvapp/channel/list").size() == 2);
        advance(250);
        assertEquals("CH2", ((Channel) videoPage().getMediaItem()).getChannelCode());
        assertTrue(player.isPlaying());
    }

    @Test
    public void channelStripListsTheLiveChannelsAndSwitchesChannel() {
        open(MediaType.MEDIA_ON_AIR.getValue(), AppConfig.linkBaseUrl + "?link=onair&selectChannel=CH1");
        await(() -> player.isPlaying());
        in(R.id.video_control, R.id.topview_channel).performClick();
        advance(250);
        View strip = view(R.id.video_channel);
        RecyclerView list = (RecyclerView) strip.findViewById(R.id.channel_layout);
        assertTrue(shown(strip));
        // Three channels are listed, and the first line of the first row is its name.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1TV", ((TextView) list.getChildAt(0)).getText().toString().split("\n")[0]);

        // Rows are tagged by position, so tag 2 is the third channel. Choosing it hides the strip
        // and switches the player.
        list.findViewWithTag(2).performClick();
        assertFalse(shown(strip));
        await(() -> player.isPlaying());
        advance(250);
        assertEquals("KIDS", ((Channel) videoPage().getMediaItem()).getChannelCode());
        assertEquals("KIDS, 만화 동산", text(R.id.video_control, R.id.topview_title));

        in(R.id.video_control, R.id.topview_channel).performClick();
        in(R.id.video_channel, R.id.channel_exit).performClick();
        assertFalse(shown(strip));
    }

    @Test
    public void droppedStreamIsRetriedFourTimesThenReported() {
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y"));
        final List<MediaEvent> told = Collections.synchronizedList(new ArrayList<MediaEvent>());
        // The callback records every media event so that retries and errors can be counted.
        player.registerCallback(new PlayerCallback() {
            @Override
            public void onEvent(MediaEvent event, WeakReference<MediaItem> item) {
                told.add(event);
            }

            @Override
            public void onOnAirInfo(MediaEvent event, ChannelGuide guide) {
            }

            @Override
            public void onVodInfo(MediaEvent event, VodMedia media) {
            }
        });
        await(() -> player.isPlaying());
        advance(5000);
        // Stopping the server after 5000 ms of play cuts off the stream's later segments.
        rule.server.stop();

        // The next segment can't be read: the stream ends early, and each reconnect fails.
        advance(5000);
        // Within 5000 ms one retry starts and no end is reported, so the early cut is not taken as
        // the end of the video.
        assertEquals(1, Collections.frequency(told, MediaEvent.MEDIA_NETWORK_RETRY));
        assertEquals(0, Collections.frequency(told, MediaEvent.MEDIA_END));
        advance(20000);
        // Over the next 20000 ms, four play errors are followed by one retry-fail event. Playback
        // stops and the page shows its message.
        assertEquals(4, Collections.frequency(told, MediaEvent.MEDIA_PLAY_ERROR));
        assertEquals(1, Collections.frequency(told, MediaEvent.MEDIA_NETWORK_RETRY_FAIL));
        assertFalse(player.isPlaying());
        assertEquals("영상을 재생할 수 없습니다.", ((TextView) view(R.id.video_message)).getText().toString());
        // A further 10000 ms add no play error, so retrying stops after the fourth.
        advance(10000);
        assertEquals(4, Collections.frequency(told, MediaEvent.MEDIA_PLAY_ERROR));
    }

    /** The app on a Samsung device, which links it to the watch as it starts. */
    public static class SamsungApp extends EBSApplication {
        @Override
        public void onCreate() {
            // Sets the manufacturer before super.onCreate, so the start-up code already sees a
            // Samsung device.
            ShadowBuild.setManufacturer("samsung");
            super.onCreate();
        }
    }

    @Test
    @Config(application = SamsungApp.class)
    public void kidsTimeEndPausesTheVideoAndOpensTheTimeOutScreenWhichTheWatchCloses() throws Exception {
        // Kids mode is switched on with 300 of watch time left, and the last watch time is stamped
        // now from the wall clock.
        TestApp.loggedIn("viewer01", "tv1234", false);
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setKidsMode(true);
        prefs.setLastWatchTime(System.currentTimeMillis());
        prefs.setRemainingWatchTime(300);
        // A watch peer is attached, and the provider service's binder is registered with the
        // shadow so that binding to it succeeds.
        SAPeerAgent watch = new SAPeerAgent("EBS TV watch");
        watch.attach();
        Intent bind = new Intent(app, EbsTvProvider.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(EbsTvProvider.class).onBind(bind));
        try {
            open(new Intent(app, MainActivity.class).putExtra("appStart", true), MediaType.MEDIA_SINGLE_STREAMING.getValue(),
                    lecture("full", "Y"));
            await(() -> player.isPlaying());
            // The real 400 ms sleep passes the 300 left, because the last watch time was stamped
            // with System.currentTimeMillis, which the looper clock does not move.
            Thread.sleep(400);
            advance(1000);
            Intent started = shadowOf(app).getNextStartedActivity();
            // The time-out screen is started from the application, with FLAG_ACTIVITY_NEW_TASK,
            // and only once. The remaining time is zeroed and playback paused.
            assertEquals(KidsZoneTimeOutPinActivity.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(0, prefs.getRemainingWatchTime());
            assertFalse(player.isPlaying());

            ActivityController<KidsZoneTimeOutPinActivity> timeOut = Robolectric.buildActivity(KidsZoneTimeOutPinActivity.class, started).setup();
            // A KidsResult message with Data off from the watch closes the time-out screen, while
            // the main screen stays open.
            assertTrue(watch.send(0, "{\"API_NAME\":\"KidsResult\",\"Data\":\"off\"}"));
            advance(500);
            assertTrue(timeOut.get().isFinishing());
            assertFalse(main.get().isFinishing());
            timeOut.pause().stop().destroy();
        } finally {
            // The watch is detached and the app terminated even when an assertion fails, so the
            // watch link does not outlive the test.
            watch.detach();
            app.onTerminate();
        }
    }

    @Test
    public void theParentsLettersAfterTheKidsTimeEndGiveTheWholeTimeAgainAndThePausedVideoPlaysOn() throws Exception {
        // Same set-up as the previous test but without the watch: the time runs out and the video
        // pauses.
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setKidsMode(true);
        prefs.setLastWatchTime(System.currentTimeMillis());
        prefs.setRemainingWatchTime(300);
        open(MediaType.MEDIA_SINGLE_STREAMING.getValue(), lecture("full", "Y"));
        await(() -> player.isPlaying());
        Thread.sleep(400);
        advance(1000);
        assertFalse(player.isPlaying());
        assertTrue(shown(in(R.id.video_control, R.id.playview_play)));

        ActivityController<KidsZoneTimeOutPinActivity> timeOut = Robolectric.buildActivity(KidsZoneTimeOutPinActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Tapping the button, then the letter tags B, S and E in order, finishes the time-out
        // screen.
        timeOut.get().findViewById(R.id.tv_kidszone_time_out_btn).performClick();
        for (String letter : new String[] {"B", "S", "E"}) {
            timeOut.get().findViewById(R.id.layout_timeout_input).findViewWithTag(letter).performClick();
        }
        assertTrue(timeOut.get().isFinishing());
        timeOut.pause().stop().destroy();

        // Playing again resumes with no new time-out, since the remaining time was reset to within
        // 5000 of the full limit.
        in(R.id.video_control, R.id.playview_play).performClick();
        Thread.sleep(400);
        advance(1000);
        assertTrue(player.isPlaying());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.getRemainingWatchTime() > prefs.getWatchLimit() - 5000);
    }
}
