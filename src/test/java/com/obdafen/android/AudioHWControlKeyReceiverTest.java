/*
 * Checks that AudioHWControlKeyReceiver steps the music-stream volume on media-button volume keys
 * only while MediaManager has a player loaded. Setup starts the volume at 5. Each press sends a
 * key-down and a key-up event, and the expected values count one step per press.
 */
package com.obdafen.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.obdafen.mediaplayer.manager.MediaManager;
import com.obdafen.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hardware volume keys, which drive the media volume while the player is up. */
@RunWith(RobolectricTestRunner.class)
public class AudioHWControlKeyReceiverTest {
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = TestApp.started();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A known starting level; flags 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @After
    public void tearDown() {
        // Unloads any player the test loaded, so the next test starts with none.
        if (MediaManager.getInstance(app).isPlayerLoaded()) MediaManager.getInstance(app).unloadPlayer();
    }

    private void press(int key) {
        // A real press is both actions. Since the expected volumes move by one per press, only one
        // of the two events may change the volume.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key));
            new AudioHWControlKeyReceiver().onReceive(app, button);
        }
    }

    @Test
    public void eachPressStepsTheVolumeWhileThePlayerIsUp() {
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // With no player loaded the key is ignored and the volume stays at 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A bare SurfaceView is enough to load the player.
        MediaManager.getInstance(app).loadPlayer(new SurfaceView(app));
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // 6 - 1 - 1 = 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
