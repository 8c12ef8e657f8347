/*
 * TextView variant whose applyTypeface hook sets the Medium typeface it gets from the shared
 * FontManager instance, looked up with the application context.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obdafen.common.font.FontManager;

/**
 * Medium Typeface TextView
 *
 */

public class NotoMediumTextView extends TypefaceTextView {
    public NotoMediumTextView(Context context) {
        super(context);
    }

    public NotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotoMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        setTypeface(FontManager.getInstance(getContext().getApplicationContext()).getMediumTypeface());
    }
}
