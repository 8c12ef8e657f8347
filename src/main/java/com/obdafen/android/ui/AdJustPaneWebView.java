/*
 * Keeps the spot the user last tapped in this web view visible when the soft keyboard opens, and
 * undoes the change when it closes. It does this either by scrolling the content or by shifting
 * the view's layout margins. A touch listener records where the last tap ended. A global layout
 * listener finds the keyboard by comparing the visible window frame with the display height, then
 * uses that tap position to pick a ScrollState and a shift amount. The state and appliedShift stay
 * set until a layout pass without a keyboard-sized gap, which restores the scroll position or the
 * margins saved on the first layout.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obdafen.util.Logger;

/**
 * 키보드가 올라올 때 터치 위치에 맞춰 스크롤 또는 마진을 조정하는 웹뷰
 */

public class AdJustPaneWebView extends BaseWebView {

    String logTag = this.getClass().getSimpleName();

    /**
     * Set once the keyboard-open branch has run, so repeated layout passes while the keyboard
     * stays up do not apply the shift again.
     */
    private boolean keyboardShowing = false;

    /**
     * Guards a one-time capture of the margins, so that later shifted margins are never taken as
     * the baseline to restore.
     */
    private boolean marginsSaved = false;

    private int originMarginTop = 0;

    private int originMarginBottom = 0;

    private enum ScrollState {
        NONE,
        SCROLL,
        MARGIN_TOP,
        MARGIN_BOTTOM
    }

    //lastTouchY는 전역필드로 해당 객체내에서 관리
    private int lastTouchY;

    //키보드 top 기준 오프셋
    private final int bottomOffset = 200;

    //스크롤 상태
    private ScrollState scrollState = ScrollState.NONE;

    /**
     * Means something different in each state: in SCROLL it is the scroll offset to return to, in
     * MARGIN_BOTTOM the positive touch offset, and in MARGIN_TOP that offset negated.
     */
    private int appliedShift = 0;

    /**
     * Only read in the MARGIN_BOTTOM case, where it stops the bottom margin from being enlarged.
     */
    private boolean isTablet = false;

    public AdJustPaneWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }
    public AdJustPaneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }
    public AdJustPaneWebView(Context context) {
        super(context);
        initListeners();
    }

    public interface KeyboardListener
    {
        public void onKeyboardShown();
        public void onKeyboardHidden();
    }

    public KeyboardListener keyboardListener = null;

    public void setKeyboardListner(KeyboardListener listener)
    {
        this.keyboardListener = listener;
    }

    public void setTablet(boolean isTablet)
    {
        Logger.log(logTag,"setTable :" + isTablet);
        this.isTablet = isTablet;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Skipping super here also skips whatever the superclass does on scroll, including the
        // scrollTo below.
        if (keyboardShowing) {
            /*
            키보드가 보이는 동안은 스크롤 처리를 막기 위해서 리턴
             */
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!marginsSaved) {
                // The cast assumes the parent gives this view MarginLayoutParams; any other params
                // type throws ClassCastException on the first layout.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)AdJustPaneWebView.this.getLayoutParams();
                originMarginTop = params.topMargin;
                originMarginBottom = params.bottomMargin;
                marginsSaved = true;
            }

            Rect r = new Rect();

            // r will be populated with the coordinates of your view that area still visible.
            getWindowVisibleDisplayFrame(r);
            int screenHeight = getScreenHeight();
            // Treated as the keyboard height: a display 2000 px tall with a visible frame ending
            // at 1200 gives 800, well over the 100 px threshold.
            int heightDiff = screenHeight - r.bottom;
            if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...

                //키보드 올라옴 ( 키보드가 보여지는지 아닌지 판단해야함)
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = inputMethodManager.isAcceptingText(); // check if keyboard is shown or not.

                // Returning here leaves all state untouched, so a gap with no text input open
                // counts as neither shown nor hidden.
                if (!isOpen) {
                    return;
                }

                if(keyboardShowing)
                {
                    return;
                }

                keyboardShowing = true;

                //키보드 터치하기전 영역(top) > 키보드 올라온 top 인 경우.
                if(isTouchNearKeyboard()) {
                    Logger.log(logTag,"1");

                    if (needsScrollToReveal()) {
                        Logger.log(logTag,"2");

                        scrollState = ScrollState.SCROLL;

                        //현재 스크롤 위치 저장 (키보드 내려갈 때 복원)
                        appliedShift = computeVerticalScrollOffset();

                        Logger.log(logTag, "computeVerticalScrollOffset() : " + computeVerticalScrollOffset() + "  getOffsetbyKeyboardTop() : " + getOffsetbyKeyboardTop());
                        // Example: a saved offset of 3000 and a touch offset of 500 scroll to
                        // 3500; on hide, scrollTo(0, 3000) brings the content back.
                        scrollTo(0, appliedShift + getOffsetbyKeyboardTop());

                    } else {

                        Logger.log(logTag,"3");

                        // Reached when there is no scrollable content, too little content left
                        // below, or the view's top sits below the keyboard line; when the touch is
                        // near the keyboard, the touch offset is at least 0, so a view with no
                        // scrollable range always lands here.
                        if(cannotScrollFurther())
                        {
                            Logger.log(logTag,"4");

                            //beforeDistance 현재의 유저가 터치한 위치(y축)와 키보드가 노출 되어진 top의 차이
                            appliedShift = getOffsetbyKeyboardTop();

                            scrollState = ScrollState.MARGIN_BOTTOM;

                            // Pulling the top margin up by the touch offset moves the whole view
                            // up; on phones the bottom margin grows by the same amount, so the
                            // view's height is kept.
                            setMarginTop(-appliedShift + originMarginTop);

                            Logger.log(logTag, "isTablet : " + isTablet);
                            if(!isTablet)
                            {
                                setMarginBottom(Math.abs(appliedShift) + originMarginBottom);
                            }

                            Logger.log(logTag, "beforeDistance : " + appliedShift + "  originMarginBottom : " + originMarginBottom);
                            Logger.log(logTag, "beforeDistance : " + appliedShift + "  originMarginTop : " +originMarginTop);

                        }
                        else
                        {
                            Logger.log(logTag,"5");

                            //스크롤 적용을 해도 안될때..
                            scrollState = ScrollState.MARGIN_TOP;
                            // Stored negated, so adding it to the original top margin lifts the
                            // view by the touch offset; the hide branch restores originMarginTop
                            // directly rather than using this value.
                            appliedShift = -getOffsetbyKeyboardTop();
                            setMarginTop(appliedShift + originMarginTop);
                        }
                    }

                }

                if (keyboardListener != null) {
                    keyboardListener.onKeyboardShown();
                }

            } else {

                // This branch runs on every layout pass without a keyboard-sized gap; when the
                // state is NONE it only resets the fields and notifies the listener.
                if(scrollState == ScrollState.SCROLL) {
                    scrollTo(0, appliedShift);
                } else if(scrollState == ScrollState.MARGIN_TOP) {
                    setMarginTop(originMarginTop);
                } else if(scrollState == ScrollState.MARGIN_BOTTOM) {
                    setMarginBottom(originMarginBottom);
                    setMarginTop(originMarginTop);
                }

                scrollState = ScrollState.NONE;
                appliedShift = 0;

                //키보드 내려감
                keyboardShowing = false;

                if (keyboardListener != null) {
                    keyboardListener.onKeyboardHidden();
                }
            }
        }
    };

    //생성자에서 호출,, 키보드 노출여부 와 터치 리스너 처리
    public void initListeners()
    {
        // Registered in every constructor and removed in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 0 값은 의미없기 때문에 무시함
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getRawY() != 0) { //on touch end
                    lastTouchY = (int) event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the web view still handles the
                // touch itself.
                return false;
            }
        });

    }

    //유저가 터치한 위치와 정확히 키보드 시작하는 시작하는 top 과의 offset 값 산출
    private int getOffsetbyKeyboardTop()
    {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // Distance from the tap to a line bottomOffset px above the keyboard top. For a tap at
        // 1500 and a frame bottom of 1200, this gives 1500 - 1200 + 200 = 500, the amount the
        // content must move up.
        int touchUpOffset = ((lastTouchY - r.bottom +bottomOffset ) );
        Logger.log(logTag,"touchUpOffset : "+ lastTouchY + " r.bottom : " + r.bottom );
        return touchUpOffset;
    }

    private boolean cannotScrollFurther()
    {
        Logger.log(logTag,"isAbleMoreScroll() : "+ canScrollFurther() + " computeVerticalScrollExtent : " + computeVerticalScrollExtent() + "  computeVerticalScrollOffset : " + computeVerticalScrollOffset());
        return !canScrollFurther();
    }

    /*
    마지막 터치 위치가 (키보드 top - bottomOffset) 보다 아래인지 판단
     */
    private boolean isTouchNearKeyboard()
    {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // Example: with the frame bottom at 1200, any tap ending at y 1000 or lower on screen
        // counts as near.
        return r.bottom - bottomOffset <= lastTouchY;
    }

    /*
     스크롤 가능한 내용이 있고, 남은 스크롤 양이 키보드 offset 보다 크며,
     웹뷰 top 이 (키보드 top - bottomOffset) 보다 위인 경우 스크롤로 처리
     */
    private boolean needsScrollToReveal()
    {
        // Equal extent and range means the content fits the view, so there is nothing to scroll.
        if (computeVerticalScrollExtent() == computeVerticalScrollRange()) {
            return false;
        }

        if (!canScrollFurther()) {
            return false;
        }

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // Compares the view's top within its parent against a screen coordinate, so this holds
        // only while the view's top stays above the keyboard line.
        return r.bottom - bottomOffset>= this.getTop();
    }

    private boolean canScrollFurther()
    {
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int offset = computeVerticalScrollOffset();
        // The content still hidden below the viewport. With a range of 5000, an extent of 1200 and
        // an offset of 3000, that is 800, which beats a touch offset of 500.
        int rangeOffset = range - (extent+offset);
        return (rangeOffset > getOffsetbyKeyboardTop()) ? true : false;
    }

    private int getScreenHeight() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    private void setMarginTop(int topMargin)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
        params.topMargin = topMargin;
        // Reassigning the same params object makes the view request a new layout, which in turn
        // fires the global layout listener again.
        setLayoutParams(params);
    }

    private void setMarginBottom(int bottomMargin)
    {

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
        params.bottomMargin = bottomMargin;
        setLayoutParams(params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The newer removal method exists only from Jelly Bean on; older releases only have the
        // older method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }
}
