/*
 * Draws four filled circles in fixed colors that grow from a given point, each started 300 ms
 * after the one before, as a splash background ripple. startRipple, in a posted runnable, stores
 * the view size and center, raises the animating and pending flags, and starts the clock. Each
 * onDraw grows every started ring by 30 pixels and keeps redrawing until the fourth ring reaches
 * the longer side of the view. The listener hears onRippleFilled at most once per start, when the
 * fourth ring passes the shorter side, and hears onRippleEnd when drawing stops.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdafen.common.util.AnimationBinder;
import com.obdafen.android.R;
import com.obdafen.android.listener.SplashAnimationListener;

/**
 * 백그라운드 ripple 활성.
 *
 */
public class CircleSwipeSplashBackgroundview extends ImageView {

    private Context context = null;

    /**
     * animating gates all ring drawing; pendingFinish lets onRippleFilled fire at most once per
     * startRipple.
     */
    private boolean animating = false;  //동작중 flag
    private boolean pendingFinish = false;

    /**
     * startTime is set when the ripple starts; currentTime is read on each frame to decide which
     * rings have begun.
     */
    private long startTime = 0;
    private long currentTime = 0;

    private Paint ringPaint1 = null;
    private Paint ringPaint2 = null;
    private Paint ringPaint3 = null;
    private Paint ringPaint4 = null;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private float centerX = 0;
    private float centerY = 0;

    /**
     * Radii grow by 30 px per drawn frame, not per unit of time, so the speed follows the frame
     * rate.
     */
    private float radius1 = 0;
    private float radius2 = 0;
    private float radius3 = 0;
    private float radius4 = 0;

    private SplashAnimationListener listener = null;

    public CircleSwipeSplashBackgroundview(Context context) {
        super(context);

        init(context);
    }

    public CircleSwipeSplashBackgroundview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CircleSwipeSplashBackgroundview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * 초기화
     */
    private void init(Context context) {
        this.context = context;

        ringPaint1 = new Paint();
        ringPaint2 = new Paint();
        ringPaint3 = new Paint();
        ringPaint4 = new Paint();

        ringPaint1.setColor(AnimationBinder.getColor(context, R.color.intro_splash_circle1));
        ringPaint2.setColor(AnimationBinder.getColor(context, R.color.intro_splash_circle2));
        ringPaint3.setColor(AnimationBinder.getColor(context, R.color.intro_splash_circle3));
        ringPaint4.setColor(AnimationBinder.getColor(context, R.color.intro_splash_circle4));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(animating == true) {

            currentTime = System.currentTimeMillis();

            //최초 링
            radius1 += 30;
            canvas.drawCircle(centerX, centerY, radius1, ringPaint1);


            // Each later ring grows only once its delay has passed and then at the same 30 px per
            // frame, so it always stays inside the ring before it.
            if(currentTime - startTime > 300) {

                radius2 += 30;
                canvas.drawCircle(centerX, centerY, radius2, ringPaint2);
            }

            if(currentTime - startTime > 600) {

                radius3 += 30;
                canvas.drawCircle(centerX, centerY, radius3, ringPaint3);
            }

            if(currentTime - startTime > 900) {

                radius4 += 30;
                canvas.drawCircle(centerX, centerY, radius4, ringPaint4);
            }

            //마지막 링이 뷰의 긴 변을 덮을 때까지 계속 그림.
            if(radius4 < ( viewWidth < viewHeight ? viewHeight : viewWidth)) {

                //다시 그리기.
                invalidate();

                //짧은 변을 덮으면 한 번만 통지.
                if( radius4 > (viewWidth < viewHeight ? viewWidth : viewHeight) && pendingFinish == true ) {

                    if(listener != null) {
                        listener.onRippleFilled();
                    }

                    // Cleared so the filled callback does not repeat on later frames.
                    pendingFinish = false;
                }

            } else {

                //다시 그리기 중지.

                //기타 액션 종료.
                if(listener != null) {
                    // No invalidate is issued on this path, so redrawing stops after this frame.
                    listener.onRippleEnd();
                }

                //애니메이션 종료.
                animating = false;
            }

        }

    }



    public void setUserActionListener(SplashAnimationListener _listener) {
        listener = _listener;
    }



    /**
     * 센터 좌표 등록.
     */
    public void startRipple(final int x, final int y) {

        post(new Runnable() {
            @Override
            public void run() {

                // Set inside the posted runnable together with the size, so the first ring frame
                // uses the laid-out width and height.
                animating = true;
                pendingFinish = true;

                viewWidth = getWidth();
                viewHeight = getHeight();

                centerX = x;
                centerY = y;

                //뷰 갱신.
                invalidate();

                // invalidate only schedules a draw, so startTime is still set before the first
                // frame reads it.
                startTime = System.currentTimeMillis();
            }
        });


    }

}
