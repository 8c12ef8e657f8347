/*
 * Draws a fill (a color or an image resource) over the view, then erases a growing oval from a
 * point near the center until the box around that oval covers the view. setColorFill or
 * setResourceFill sets the view's own image and then, in a posted runnable, builds an offscreen
 * bitmap of the view's size filled the same way and sets the oval's box to a single point. Each
 * onDraw grows the box by 50 pixels per side, clears that oval from the bitmap, draws the bitmap
 * and asks for another frame. When the box covers the view, the listener is told and the bitmap is
 * released, so later draws fall back to the normal image.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdafen.android.listener.CircleSwipeListener;

/**
 * 중앙에서 원형으로 지워지는 스와이프 애니메이션 이미지뷰.
 */
public class CircleSwipeImageview extends ImageView {

    /**
     * Offscreen copy of the fill that keeps every hole cut so far; null means no swipe is running
     * and onDraw draws normally.
     */
    private Bitmap bitmap = null;
    private Canvas canvas = null;
    private Paint paint = null;

    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Bounds of the oval in view pixels: they start at one point (horizontal center, vertical
     * center plus 100) and move out by 50 on every side per frame.
     */
    private int clipLeft = 0;
    private int clipRight = 0;
    private int clipTop = 0;
    private int clipBottom = 0;

    private CircleSwipeListener listener = null;

    public CircleSwipeImageview(Context context) {
        super(context);

        initPaint();

    }

    public CircleSwipeImageview(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();

    }

    public CircleSwipeImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();

    }

    private void initPaint() {

        paint = new Paint();
        // CLEAR makes anything drawn with this paint erase pixels to transparent instead of
        // painting them, which is how the oval hole is cut.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAlpha(0);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        if(bitmap != null) {

            // Example: a 1080-wide view starts with left and right both at 540, and after 11
            // frames the width is 1100, so this test passes once the height test also does.
            if( (clipRight - clipLeft >= viewWidth) && (clipBottom - clipTop >= viewHeight) ) {

                //애니메이션 종료.

                if(listener != null) {
                    listener.onSwipeFinished();
                }

                //실행 끝나면 bitmap 메모리 해제.
                if(bitmap != null) {
                    // The field is nulled after recycling, so the next onDraw takes the
                    // super.onDraw path and never draws a recycled bitmap.
                    bitmap.recycle();
                    bitmap = null;
                    this.canvas = null;
                }

            } else {

                clipLeft -= 50;
                clipRight += 50;
                clipTop -= 50;
                clipBottom += 50;

                // The hole goes into the offscreen bitmap, and the whole bitmap is then stretched
                // over the view; super.onDraw is skipped here, so only the bitmap shows.
                Path path = new Path();
                path.setFillType(Path.FillType.WINDING);
                path.addOval(new RectF(clipLeft, clipTop, clipRight, clipBottom), Path.Direction.CW);

                this.canvas.drawPath(path, paint);
                canvas.drawBitmap(bitmap, null, new RectF(0, 0, viewWidth, viewHeight), null);

                //반복해서 그리기.
                invalidate();
            }

        } else {
            super.onDraw(canvas);
        }

    }



    public void setUserActionListener(CircleSwipeListener _listener) {
        listener = _listener;
    }


    public void setColorFill(final int color) {

        setImageDrawable(new ColorDrawable(color));

        // Posted so getWidth and getHeight are read after layout; before layout they would still
        // be 0.
        post(new Runnable() {
            @Override
            public void run() {

                viewWidth = getWidth();
                viewHeight = getHeight();

                clipLeft = viewWidth / 2;
                clipRight = viewWidth / 2;
                clipTop = viewHeight / 2 + 100;
                clipBottom = viewHeight / 2 + 100;

                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

                //Canvas 초기화. 비트맵을 색으로 채움.
                CircleSwipeImageview.this.canvas = new Canvas(bitmap);
                CircleSwipeImageview.this.canvas.drawColor(color);

                //재그리기.
                invalidate();
            }
        });

    }

    public void setResourceFill(final int resId) {

        setImageResource(resId);

        post(new Runnable() {
            @Override
            public void run() {

                viewWidth = getWidth();
                viewHeight = getHeight();

                clipLeft = viewWidth / 2;
                clipRight = viewWidth / 2;
                clipTop = viewHeight / 2 + 100;
                clipBottom = viewHeight / 2 + 100;

                // If decoding gives null, the new bitmap stays fully transparent.
                Bitmap source = BitmapFactory.decodeResource(getResources(), resId);
                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

                CircleSwipeImageview.this.canvas = new Canvas(bitmap);
                if(source != null) {
                    CircleSwipeImageview.this.canvas.drawBitmap(source, null, new RectF(0, 0, viewWidth, viewHeight), null);
                    // The decoded source is needed only for this one scaled copy, so its memory is
                    // freed at once.
                    source.recycle();
                }

                //재그리기.
                invalidate();
            }
        });

    }



}
