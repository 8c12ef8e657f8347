/*
 * CheckBox that forces the Demilight typeface and, on older platforms, moves its text past the
 * select-all indicator image. Any setTypeface(tf, style) call ignores both arguments and applies
 * the FontManager typeface instead. getCompoundPaddingLeft adds the indicator drawable's width
 * only below API 17.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.obdafen.common.font.FontManager;
import com.obdafen.common.util.AnimationBinder;
import com.obdafen.android.R;

/**
 * Demilight 폰트를 적용한 CheckBox.
 */

public class NotoDemilightCheckBox extends CheckBox {

    private Drawable indicatorDrawable = null;

    public NotoDemilightCheckBox(Context context) {
        super(context);

        init(context);
    }

    public NotoDemilightCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public NotoDemilightCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * 체크박스 선택 이미지 로드.
     */
    private void init(Context context) {

        // Loaded only so its width can be measured for the padding below; it is not set as the
        // button image here.
        indicatorDrawable = AnimationBinder.getDrawable(context, R.drawable.selector_wt_select_all_img);

    }



    @Override
    public void setTypeface(Typeface tf, int style) {

        setTypeface(FontManager.getInstance(getContext().getApplicationContext()).getDemilightTypeface());

        //구버전에서는 가짜 볼드 플래그 제거.
        if (Build.VERSION.SDK_INT <= 10) {
            // The mask clears only the fake-bold bit and leaves the other paint flags as they are.
            setPaintFlags(getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
        }

    }

    @Override
    public int getCompoundPaddingLeft() {
        int left = super.getCompoundPaddingLeft();

        //API 17 미만에서는 선택 이미지 폭만큼 왼쪽 패딩 추가.
        if (Build.VERSION.SDK_INT < 17) {
            // Example: a 40-px-wide indicator with 10 px of base padding gives 50 px, so the text
            // starts after the image; a null drawable adds nothing.
            left += indicatorDrawable != null ? indicatorDrawable.getIntrinsicWidth() : 0;
            return left;
        }


        return left;
    }



}
