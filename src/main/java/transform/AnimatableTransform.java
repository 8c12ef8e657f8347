/*
 * Holds the keyframe animations of one layer transform and composes their current values into an
 * Android Matrix. The constructor turns each property present in the transform data into an
 * animation and leaves absent ones null; addAnimationsToLayer and addListener then attach them to
 * a layer and an update listener. applyValueCallback can later swap in static values. getMatrix
 * and getMatrixAt both reset and return one shared matrix object, so each call overwrites the
 * result of the one before.
 */
package transform;

import android.graphics.Matrix;
import android.graphics.PointF;

import property.LottieProperty;

import animatable.AnimatableValueSource;

import callback.FileChooserState;

import model.AnimatableFloatValue;
import model.AnimatableScaleValue;
import model.AnimatableShapeValue;
import model.AnimatableTransformData;

import layer.BaseLayer;

import value.ScaleXY;

/**
 * Contains all of the animatable properties in a transform.
 */
public final class AnimatableTransform {
  /**
   * position, opacity, anchorPoint, scale and rotation are not final because applyValueCallback
   * may replace a null one with a StaticValueAnimation.
   */
  public BaseKeyframeAnimation<PointF, PointF> position;
  public final FloatKeyframeAnimation skew;
  public final FloatKeyframeAnimation skewAngle;
  /**
   * Reused by every getMatrix and getMatrixAt call; a caller that keeps the returned matrix sees
   * it change on the next call.
   */
  public final Matrix matrix = new Matrix();
  public BaseKeyframeAnimation<?, Float> opacity;
  public final BaseKeyframeAnimation<?, Float> startOpacity;
  public final BaseKeyframeAnimation<?, Float> endOpacity;
  /**
   * The three skew matrices and the nine-entry buffer exist only when a skew animation does, and
   * getMatrix touches them only under that condition.
   */
  public final Matrix skewMatrixX, skewMatrixY, skewMatrixZ;
  public final float[] skewValues;

    public BaseKeyframeAnimation<PointF, PointF> anchorPoint = null;
    public BaseKeyframeAnimation<ScaleXY, ScaleXY> scale = null;
    public BaseKeyframeAnimation<Float, Float> rotation = null;


  public AnimatableTransform(AnimatableTransformData animatableTransformData) {
      AnimatableValueSource anchorKeyframes = animatableTransformData.anchorPoint;
      anchorPoint = anchorKeyframes == null ? null : anchorKeyframes.createAnimation();

      AnimatableScaleValue position = animatableTransformData.position;
      this.position = position == null ? null : position.createAnimation();

      AnimatableShapeValue scale = animatableTransformData.scale;
      this.scale = scale == null ? null : scale.createAnimation();

      AnimatableFloatValue rotation = animatableTransformData.rotation;
      this.rotation = rotation == null ? null : rotation.createAnimation();

      AnimatableFloatValue skew = animatableTransformData.skew;
      this.skew = skew == null ? null : (FloatKeyframeAnimation) skew.createAnimation();
      if (this.skew != null) {
          skewMatrixX = new Matrix();
          skewMatrixY = new Matrix();
          skewMatrixZ = new Matrix();
          skewValues = new float[9];
      } else {
          skewMatrixX = null;
          skewMatrixY = null;
          skewMatrixZ = null;
          skewValues = null;
      }
      AnimatableFloatValue skewAngle = animatableTransformData.skewAngle;
      this.skewAngle = skewAngle == null ? null : (FloatKeyframeAnimation) skewAngle.createAnimation();

      AnimatableShapeValue opacity = animatableTransformData.opacity;
      if (opacity != null) {
          this.opacity = opacity.createAnimation();
      }

      AnimatableFloatValue startOpacity = animatableTransformData.startOpacity;
      if (startOpacity != null) {
          this.startOpacity = startOpacity.createAnimation();
      } else {
          this.startOpacity = null;
      }

      AnimatableFloatValue endOpacity = animatableTransformData.endOpacity;
      if (endOpacity != null) {
          this.endOpacity = endOpacity.createAnimation();
      } else {
          this.endOpacity = null;
      }
  }

  /**
   * Every slot is passed to the layer, null ones included.
   */
  public void addAnimationsToLayer(BaseLayer layer) {
    layer.addAnimation(opacity);
    layer.addAnimation(startOpacity);
    layer.addAnimation(endOpacity);

      layer.addAnimation(anchorPoint);
      layer.addAnimation(position);
      layer.addAnimation(scale);
      layer.addAnimation(rotation);
      layer.addAnimation(skew);
      layer.addAnimation(skewAngle);
  }

  public void addListener(AnimationListener listener) {
    if (opacity != null) {
      opacity.addUpdateListener(listener);
    }
    if (startOpacity != null) {
      startOpacity.addUpdateListener(listener);
    }
    if (endOpacity != null) {
      endOpacity.addUpdateListener(listener);
    }

    if (anchorPoint != null) {
      anchorPoint.addUpdateListener(listener);
    }
    if (position != null) {
      position.addUpdateListener(listener);
    }
    if (scale != null) {
      scale.addUpdateListener(listener);
    }
    if (rotation != null) {
      rotation.addUpdateListener(listener);
    }
    if (skew != null) {
      skew.addUpdateListener(listener);
    }
    if (skewAngle != null) {
      skewAngle.addUpdateListener(listener);
    }
  }

  /**
   * Anchor point, position, scale, rotation and opacity get a StaticValueAnimation with a default
   * start value (origin point, a new ScaleXY, 0, 100) when absent. Start and end opacity, skew and
   * skew angle can only have their callback set if they already exist. Returns false for any other
   * property or a missing one of those four, for example TRANSFORM_SKEW on a transform without
   * skew. An animation created here gets no layer and no listener from this method.
   */
  public boolean applyValueCallback(Object property, FileChooserState valueCallback) {
      if (property == LottieProperty.TRANSFORM_ANCHOR_POINT) {
          if (anchorPoint == null) {
              anchorPoint = new StaticValueAnimation(
                      valueCallback, new PointF());
          } else {
              anchorPoint.setValueCallback(valueCallback);
          }
      } else if (property == LottieProperty.TRANSFORM_POSITION) {
          if (position == null) {
              position = new StaticValueAnimation(
                      valueCallback, new PointF());
          } else {
              position.setValueCallback(valueCallback);
          }
      } else if (property == LottieProperty.TRANSFORM_SCALE) {
          if (scale == null) {
              scale = new StaticValueAnimation(valueCallback, new ScaleXY());
          } else {
              scale.setValueCallback(valueCallback);
          }
      } else if (property == LottieProperty.TRANSFORM_ROTATION) {
          if (rotation == null) {
              rotation = new StaticValueAnimation(valueCallback, 0f);
          } else {
              rotation.setValueCallback(valueCallback);
          }
      } else if (property == LottieProperty.TRANSFORM_OPACITY) {
          if (opacity == null) {
              opacity = new StaticValueAnimation(valueCallback, 100);
          } else {
              opacity.setValueCallback(valueCallback);
          }
      } else if (property == LottieProperty.TRANSFORM_START_OPACITY && startOpacity != null) {
          startOpacity.setValueCallback(valueCallback);
      } else if (property == LottieProperty.TRANSFORM_END_OPACITY && endOpacity != null) {
          endOpacity.setValueCallback(valueCallback);
      } else if (property == LottieProperty.TRANSFORM_SKEW && skew != null) {
          skew.setValueCallback(valueCallback);
      } else if (property == LottieProperty.TRANSFORM_SKEW_ANGLE && skewAngle != null) {
          skewAngle.setValueCallback(valueCallback);
      } else {
          return false;
      }

      return true;
  }

  /**
   * Zeroes the 3x3 buffer so each skew matrix starts blank; it assumes skewValues exists, which
   * holds only when skew is set.
   */
  public void resetSkewValues() {
      for (int i = 0; i < 9; i++) {
          skewValues[i] = 0;
      }
  }

  public Matrix getMatrix() {
    // Each step pre-concatenates, so points are transformed in reverse order: the anchor offset
    // first, then scale, skew, rotation and finally position.
    matrix.reset();

      if (position != null) {
          PointF position = this.position.getValue();
          if (position.x != 0 || position.y != 0) {
              matrix.preTranslate(position.x, position.y);
          }
      }

      if (rotation != null) {
          // A rotation replaced by applyValueCallback is a StaticValueAnimation; any other
          // rotation is cast to FloatKeyframeAnimation.
          float rotation = this.rotation instanceof StaticValueAnimation ?
              ((StaticValueAnimation<Float>)this.rotation).getValue() :
                  ((FloatKeyframeAnimation) this.rotation).getFloatValue();
          if (rotation != 0f) {
              matrix.preRotate(rotation);
          }
      }
      if (skew != null) {
          // The angle is negated and offset by 90 degrees, so a missing skew angle gives cos 0 and
          // sin 1, the same as an angle of 0.
          float cosCalc = (skewAngle == null) ? 0 : (float) Math.cos(Math.toRadians(-1 * skewAngle.getFloatValue() + 90));
          float sinCalc = (skewAngle == null) ? 1 : (float) Math.sin(Math.toRadians(-1 * skewAngle.getFloatValue() + 90));
          float tanCalc = (float) Math.tan(Math.toRadians(skew.getFloatValue()));

          resetSkewValues();
          skewValues[Matrix.MSCALE_X] = cosCalc;
          skewValues[Matrix.MSKEW_Y] = -sinCalc;
          skewValues[Matrix.MSKEW_X] = sinCalc;
          skewValues[Matrix.MSCALE_Y] = cosCalc;
          skewValues[Matrix.MPERSP_2] = 1;
          // The first and third matrices are inverse rotations by the same angle, and the middle
          // one is a vertical shear by tan(skew), so the product shears along a direction set by
          // the skew angle.
          skewMatrixX.setValues(skewValues);

          resetSkewValues();
          skewValues[Matrix.MSCALE_X] = 1;
          skewValues[Matrix.MSKEW_Y] = tanCalc;
          skewValues[Matrix.MSCALE_Y] = 1;
          skewValues[Matrix.MPERSP_2] = 1;
          skewMatrixY.setValues(skewValues);

          resetSkewValues();
          skewValues[Matrix.MSCALE_X] = cosCalc;
          skewValues[Matrix.MSKEW_Y] = sinCalc;
          skewValues[Matrix.MSKEW_X] = -sinCalc;
          skewValues[Matrix.MSCALE_Y] = cosCalc;
          skewValues[Matrix.MPERSP_2] = 1;
          skewMatrixZ.setValues(skewValues);

          skewMatrixY.preConcat(skewMatrixX);
          skewMatrixZ.preConcat(skewMatrixY);
          // skewMatrixZ now holds the third matrix times the second times the first. For skew 45
          // and skew angle 0 (cos about 0, sin 1, tan 1), it maps (x, y) to about (x − y, y).
          matrix.preConcat(skewMatrixZ);
      }

      if (scale != null) {
          ScaleXY scale = this.scale.getValue();

          // The exact comparison skips only the identity factor 1; any other value, including 0,
          // is applied.
          if (scale.scaleX != 1f || scale.scaleY != 1f) {
              matrix.preScale(scale.scaleX, scale.scaleY);
          }
      }
      if (anchorPoint != null) {
          PointF anchorPoint = this.anchorPoint.getValue();

          if (anchorPoint.x != 0 || anchorPoint.y != 0) {
              matrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
          }
      }

      return matrix;
  }

  /**
   * Scales translation and rotation linearly by ms and raises each scale factor to the power ms.
   * For example, position (10, 0), scale 2 and ms 3 give a translation of 30 and a scale of 8.
   * Skew, opacity and the anchor offset are not applied; the anchor point only serves as the
   * rotation pivot, or the origin when absent.
   */
  public Matrix getMatrixAt(float ms) {
    PointF position = this.position == null ? null : this.position.getValue();
    ScaleXY scale = this.scale == null ? null : this.scale.getValue();
    // Values are read before the reset, and the reset clears whatever getMatrix last built in the
    // same object.
    matrix.reset();

    if (position != null) {
      matrix.preTranslate(position.x * ms, position.y * ms);
    }

    if (scale != null) {
        double scaleX = Math.pow(scale.scaleX, ms);
        double scaleY = Math.pow(scale.scaleY, ms);
        matrix.preScale((float) scaleX, (float) scaleY);
    }

      if (rotation != null) {
          float rotation = this.rotation.getValue();
          PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.getValue();
          matrix.preRotate(rotation * ms, anchorPoint == null ? 0f : anchorPoint.x, anchorPoint == null ? 0f : anchorPoint.y);
      }

    return matrix;
  }
}
