/*
 * Button whose setTypeface(tf, style) ignores both arguments and always applies the Medium
 * typeface from FontManager, so any font or style passed in is replaced. The constructors add
 * nothing beyond Button.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.obdafen.common.font.FontManager;

/**
 *Medium 폰트를 적용한 커스텀 버튼
 */
public class NotoMedimButton extends Button {


    public NotoMedimButton(Context context) {
        super(context);

    }


    public NotoMedimButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NotoMedimButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }



    /**
     * 폰트 적용.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {

        setTypeface(FontManager.getInstance(getContext().getApplicationContext()).getMediumTypeface());

    }


}
