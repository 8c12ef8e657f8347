/*
 * A touch listener that lets a view be dragged with one finger, keeping the press point in two
 * shared FloatRef holders.
 */
package app.mobile;

import android.view.MotionEvent;
import android.view.View;

import intrinsics.FloatRef;

public final class DraggableTouchListener implements View.OnTouchListener {

    public final FloatRef startX;

    public final FloatRef startY;

    public DraggableTouchListener(FloatRef startX, FloatRef startY) {
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // getX and getY are relative to the view, so moving the view by the offset from the press
        // point keeps the finger at the same spot inside it. For example, pressing at x 10 and
        // moving to 25 shifts the view right by 15.
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            startX.value = motionEvent.getX();
            startY.value = motionEvent.getY();
            view.performClick();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = motionEvent.getX() - startX.value;
            float dy = motionEvent.getY() - startY.value;
            view.setX(view.getX() + dx);
            view.setY(view.getY() + dy);
            view.performClick();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
