/*
 * Exposes two separate float animations as one point animation: setProgress drives both to the
 * same progress and copies their values into a single PointF.
 */
package transform;

import android.graphics.PointF;

import java.util.Collections;

import value.Keyframe;

public final class SplitPointAnimation extends BaseKeyframeAnimation<PointF, PointF> {
  public final PointF point = new PointF();
  public final FloatKeyframeAnimation xAnimation;
  public final FloatKeyframeAnimation yAnimation;

  public SplitPointAnimation(
      FloatKeyframeAnimation xAnimation, FloatKeyframeAnimation yAnimation) {
    super(Collections.<Keyframe<PointF>>emptyList());
    this.xAnimation = xAnimation;
    this.yAnimation = yAnimation;
    // Runs once at construction so the point holds the children's values at the inherited progress
    // before any caller reads it.
    setProgress(progress);
  }

  @Override
  public PointF getValue() {
    return getValue(null, 0);
  }

  @Override
  public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
    // Returns the same mutable PointF every time, so callers see later updates.
    return point;
  }

  @Override
  public void setProgress(float progress) {
    xAnimation.setProgress(progress);
    yAnimation.setProgress(progress);
    point.set(xAnimation.getValue(), yAnimation.getValue());
    // Listeners are notified only after the point holds both new values.
    for (int i = 0; i < listeners.size(); i++) {
      //noinspection ConstantConditions
      listeners.get(i).onValueChanged();
    }
  }
}
