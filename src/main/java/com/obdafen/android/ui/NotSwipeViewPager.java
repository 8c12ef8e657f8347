/*
 * ViewPager whose swiping can be switched off. While it is disabled, both touch handlers return
 * false without calling ViewPager, so it neither intercepts touches nor drags pages. The flag
 * changes only touch handling; it does not change paging from code.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 * viewpager. swipe able 유무에 따른 swipe 이벤트 제어 클래스.
 *
 *
 */
public class NotSwipeViewPager extends ViewPager {
    private boolean mSwipeEnabled = true; // default true

    public NotSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSwipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mSwipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    /**
     * Takes effect on the next touch event; the constructor starts it as true.
     */
    public void setPagingEnabled(boolean enabled) {
        this.mSwipeEnabled = enabled;
    }
}
