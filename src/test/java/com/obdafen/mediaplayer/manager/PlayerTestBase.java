package com.obdafen.mediaplayer.manager;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.PlayerCallback;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaEvent;
import com.obdafen.mediaplayer.model.MediaItem;
import com.obdafen.mediaplayer.model.MediaResult;
import com.obdafen.mediaplayer.model.QualityLevel;
import com.obdafen.mediaplayer.model.VodMedia;
import com.obdafen.testing.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the player (MediaManager with the LibVLC stand-in) for a test, with the API stand-in
 * server, and plays the host: it hears and keeps what the player tells it.
 */
public abstract class PlayerTestBase implements PlayerCallback {
    @Rule
    public ServerRule rule = new ServerRule();

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final List<MediaEvent> events = Collections.synchronizedList(new ArrayList<MediaEvent>());
    protected MediaManager player;
    protected volatile ChannelGuide guide;

    @Before
    public void loadPlayer() {
        AppPreferences.getInstance(context);
        DeviceInfo.init(context);
        player = MediaManager.getInstance(context);
        player.setContext(context);
        assertEquals(MediaResult.MEDIA_SUCCESS, player.loadPlayer(new SurfaceView(context)));
        player.registerCallback(this);
    }

    @After
    public void unloadPlayer() {
        player.unloadPlayer();
        player.unregisterKidszoneListener();
    }

    @Override
    public void onEvent(MediaEvent event, WeakReference<MediaItem> item) {
        events.add(event);
    }

    @Override
    public void onOnAirInfo(MediaEvent event, ChannelGuide guide) {
        this.guide = guide;
        events.add(event);
    }

    @Override
    public void onVodInfo(MediaEvent event, VodMedia media) {
        events.add(event);
    }

    protected int count(MediaEvent event) {
        synchronized (events) {
            return Collections.frequency(events, event);
        }
    }

    /** Waits (the looper's clock standing) until the player told the event n times in all. */
    protected void awaitEvent(final MediaEvent event, final int n) {
        await(() -> count(event) >= n);
    }

    protected void awaitEvent(MediaEvent event) {
        awaitEvent(event, 1);
    }

    /** Moves the main looper's clock, and so playback, on by ms, in the player's 250 ms steps. */
    protected static void advance(long ms) {
        for (long done = 0; done < ms; done += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Drops the server's media, playback going on, until the player has told n reconnects in all. */
    protected void dropUntilReconnect(int n) {
        rule.server.mediaDown = true;
        for (int i = 0; i < 200 && count(MediaEvent.MEDIA_NETWORK_RETRY) < n; i++) advance(250);
        assertEquals(n, count(MediaEvent.MEDIA_NETWORK_RETRY));
    }

    /**
     * With a stream playing: after a drop whose second reconnect plays, the next drop has its four
     * reconnects again; a stop, and a release, while a reconnect waits end the reconnecting.
     */
    protected void reconnectsEndWhenTheStreamIsBackOrOnAStopOrARelease() {
        dropUntilReconnect(1);
        rule.server.mediaDown = false;
        advance(11000);
        assertEquals(2, count(MediaEvent.MEDIA_PLAYED));
        dropUntilReconnect(2);
        advance(25000);
        assertEquals(1 + 4, count(MediaEvent.MEDIA_PLAY_ERROR));
        assertEquals(1, count(MediaEvent.MEDIA_NETWORK_RETRY_FAIL));

        for (int reconnect = 3; reconnect <= 4; reconnect++) {
            rule.server.mediaDown = false;
            assertEquals(MediaResult.MEDIA_SUCCESS, player.play());
            advance(250);
            dropUntilReconnect(reconnect);
            if (reconnect == 3) {
                player.stop();
            } else {
                player.unloadPlayer();
                loadPlayer();
            }
            rule.server.mediaDown = false;
            advance(10000);
            assertFalse(player.isPlaying());
        }
    }

    /** Plays the worker's media until Playing, the n-th. */
    protected interface Play {
        void play(int n) throws Exception;
    }

    /**
     * Under the kids time limit, the allowance is the whole daily limit on the first day, and whole
     * again the next day after yesterday's was used up.
     */
    protected void kidsAllowanceIsWholeOnTheFirstDayAndAgainTheNextDay(Play play) throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setKidsMode(true);
        player.registerKidszoneListener(PlayerConfig.getInstance(context));

        play.play(1);
        advance(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(prefs.getRemainingWatchTime() > prefs.getWatchLimit() - 5000);

        // Yesterday's time was used up; today's is whole again.
        assertEquals(MediaResult.MEDIA_SUCCESS, player.stop());
        advance(250);
        prefs.setLastWatchTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        prefs.setRemainingWatchTime(0);
        play.play(2);
        advance(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(prefs.getRemainingWatchTime() > prefs.getWatchLimit() - 5000);
    }

    /** A lecture of the server's media (vod/NAME.m3u8), the same stream at every quality, bought. */
    protected VodMedia lecture(String name) {
        VodMedia media = new VodMedia("과학 1강", "C100", "S1", "L-" + name, 2);
        for (QualityLevel quality : QualityLevel.values()) {
            media.setUrl(quality, rule.server.baseUrl() + "vod/" + name + ".m3u8");
        }
        media.setAccess(true, false);
        return media;
    }
}
