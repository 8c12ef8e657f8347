package com.obdafen.mediaplayer;

import android.content.Context;
import android.content.Intent;

import com.obdafen.android.components.KidsZoneTimeOutPinActivity;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.mediaplayer.manager.MediaManager;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.KidsZoneReason;
import com.obdafen.mediaplayer.model.MediaType;

/**
 * The player's settings and state for the rest of the app: what the player holds (from
 * MediaManager), whether the volume keys drive it, whether the kids time limit applies (kids
 * mode), and where the workers report kids-zone events: at the end of the kids time it asks for
 * the parent's letters (KidsZoneTimeOutPinActivity).
 */
public class PlayerConfig {
    private static PlayerConfig instance;
    private final Context appContext;

    private PlayerConfig(Context appContext) {
        this.appContext = appContext;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized PlayerConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new PlayerConfig(appContext);
        }
        return instance;
    }

    private MediaManager player() {
        return MediaManager.getInstance(appContext);
    }

    /** The volume keys drive the media volume while the player is loaded. */
    public boolean isVolumeControlEnabled() {
        return player().isPlayerLoaded();
    }

    public MediaType getMediaType() {
        return player().getMediaType();
    }

    /** The player is loaded, so its content (getMediaType, getChannelGuide) can be read. */
    public boolean isReady() {
        return player().isPlayerLoaded();
    }

    /** The guide of the live channels playing, or null. */
    public ChannelGuide getChannelGuide() {
        return player().getCurrentEpg();
    }

    /** The kids time limit applies in kids mode. */
    public boolean isKidsZoneLimitEnabled() {
        return AppPreferences.getInstance(appContext).isKidsMode();
    }

    /**
     * A worker reports a kids-zone event: the kids time is over, so the video pauses, the time-out
     * screen opens and the watch is told.
     */
    public void onKidsZoneEvent(KidsZoneReason reason) {
        if (reason == KidsZoneReason.KIDSZONE_EXPIRED) {
            player().pause();
            Intent intent = new Intent(appContext, KidsZoneTimeOutPinActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            AppModuleInitializer.getInstance(appContext).sendKidsExpire();
        }
    }
}
