/*
 * Static wrappers over Android resource and view calls. Colours and drawables are resolved against
 * the given context and its theme, while dp sizes use the system display metrics rather than any
 * context's.
 */
package com.obdafen.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

/**
 * Small view helpers: colours and drawables from resources, dp to pixels, a view's background.
 */
public class AnimationBinder {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    public static int dpToPx(float dp) {
        // The cast truncates. For example, 1.5 dp at a density of 2.0 gives 3 px, but at a density
        // of 1.5 it gives 2.25, which is cut to 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static void bindBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
