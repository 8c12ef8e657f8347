/*
 * TextView variant whose applyTypeface hook sets the Demilight typeface it gets from the shared
 * FontManager instance, looked up with the application context.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obdafen.common.font.FontManager;

/**
 *Demilight Typeface TextView
 */
public class NotoDemilightTextView extends TypefaceTextView {
    public NotoDemilightTextView(Context context) {
        super(context);
    }

    public NotoDemilightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotoDemilightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        setTypeface(FontManager.getInstance(getContext().getApplicationContext()).getDemilightTypeface());
    }
}
