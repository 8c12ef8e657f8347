/*
 * TextView variant whose applyTypeface hook sets the bold typeface it gets from the shared
 * FontManager instance, looked up with the application context.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obdafen.common.font.FontManager;

/**
 * Bold Typeface TextView
 */
public class NotoBoldTextView extends TypefaceTextView {
    public NotoBoldTextView(Context context) {
        super(context);
    }

    public NotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        setTypeface(FontManager.getInstance(getContext().getApplicationContext()).getBoldTypeface());
    }
}
