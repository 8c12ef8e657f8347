package transform;

import java.util.Collections;

import callback.FileChooserState;
import value.Keyframe;

/**
 * Animation that doesn't actually animate but returns a static value
 * resolved through a {@link FileChooserState}.
 */
public final class StaticValueAnimation<V> extends BaseKeyframeAnimation<V, V> {
  public final V startValue;

  public StaticValueAnimation(FileChooserState<V> valueCallback, V value) {
    super(Collections.<Keyframe<V>>emptyList());
    setValueCallback(valueCallback);
    this.startValue = value;
  }

  @Override
  public float getEndProgress() {
    // There are no keyframes to derive an end from, so the full range is reported.
    return 1f;
  }

  @Override
  public V getValue() {
    //noinspection unchecked
    return valueCallback.resolveValue(startValue, startValue);
  }

  @Override
  public V getValue(Keyframe<V> keyframe, float keyframeProgress) {
    return getValue();
  }

  @Override
  public void dispose() {
    // Skipped while no value callback is set.
    if (valueCallback != null) {
      super.dispose();
    }
  }

  @Override
  public void setProgress(float progress) {
      // Only records progress. Listeners are not notified because the value does not depend on it.
      this.progress = progress;
  }
}
