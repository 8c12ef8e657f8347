/*
 * Loads three faces of one font family from the app's assets a single time and shares them through
 * a lazily created singleton. getInstance is synchronized, so two threads cannot both build it.
 * init only forces that first load at start-up, so later getInstance calls read no assets. Each
 * typeface is fixed once built, and a missing font file makes that first call throw.
 */
package com.obdafen.common.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's Noto faces, loaded once from assets/fonts.
 */
public class FontManager {
    private static FontManager instance;

    private final Typeface boldTypeface;
    private final Typeface demilightTypeface;
    private final Typeface mediumTypeface;

    private FontManager(AssetManager assets) {
        boldTypeface = Typeface.createFromAsset(assets, "fonts/NotoSansKR-Bold.ttf");
        demilightTypeface = Typeface.createFromAsset(assets, "fonts/NotoSansKR-DemiLight.ttf");
        mediumTypeface = Typeface.createFromAsset(assets, "fonts/NotoSansKR-Medium.ttf");
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            // The application context's assets are used so the singleton holds no activity; once
            // the instance exists, the context passed in later is ignored.
            instance = new FontManager(context.getApplicationContext().getAssets());
        }
        return instance;
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public Typeface getDemilightTypeface() {
        return demilightTypeface;
    }

    public Typeface getMediumTypeface() {
        return mediumTypeface;
    }
}
