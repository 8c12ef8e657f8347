/*
 * Turns media-button broadcasts that carry a volume-up or volume-down key press into one step of
 * music-stream volume change, shown with the system volume UI. This happens only while
 * PlayerConfig reports volume control enabled. Key releases and other keys are ignored.
 */
package com.obdafen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obdafen.mediaplayer.PlayerConfig;

public class AudioHWControlKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action fall through without effect.
        if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN is acted on, so a press-and-release pair changes the volume by one
            // step, not two.
            if(KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (PlayerConfig.getInstance(context).isVolumeControlEnabled()) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            }
            else if(KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (PlayerConfig.getInstance(context).isVolumeControlEnabled()) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }
        }
    }
}
