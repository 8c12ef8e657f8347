/*
 * Base TextView that lets each subclass set its typeface; every constructor calls applyTypeface
 * right after the TextView is built.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose subclass chooses its face.
 */
public abstract class TypefaceTextView extends TextView {
    public TypefaceTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    /**
     * Runs from the constructor before a subclass's own fields are initialised, so it must not
     * rely on them.
     */
    protected abstract void applyTypeface();
}
