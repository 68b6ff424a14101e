/*
 * A ConstraintLayout that shows or hides itself by animating its own height. toggle() picks the
 * direction from the current visibility and measures the full content height at the parent's
 * width. It then runs a 300 ms animation that grows the height from about zero to that value, or
 * shrinks it to zero and sets GONE. Every constructor fetches the system vibrator, and the setter
 * stores an expand listener.
 */
package com.renlatro.customui;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.Transformation;

import unnamed.FallbackInterpolator;

public class ConstraintLayoutCollapseExpand extends ConstraintLayout {
  private ConstraintLayoutCollapseExpand.OnFinishedExpandListener onFinishedExpandListener;
  private String logTag = "LayoutCollapseExpand";
  private Vibrator vibrator;

  public ConstraintLayoutCollapseExpand(Context context) {
    super(context);
    initVibrator(context);
  }

  public ConstraintLayoutCollapseExpand(Context context, AttributeSet attrs) {
    super(context, attrs);
    initVibrator(context);
  }

  public ConstraintLayoutCollapseExpand(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initVibrator(context);
  }

  private void initVibrator(Context context) {
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  public final void toggle() {
    // GONE means expand; VISIBLE and INVISIBLE both lead to a collapse.
    final boolean expand = getVisibility() == GONE;
    // PathInterpolator exists only from API 21, so older devices get FallbackInterpolator.
    Interpolator interpolator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        ? new PathInterpolator(0.8f, 0f, 0.18f, 1f) : new FallbackInterpolator();
    // An exact parent width with an unspecified height yields the content's natural height even
    // while the view is GONE. The parent must be a View, and its width is 0 until it has been laid
    // out.
    measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    final int viewHeight = getMeasuredHeight();
    Animation animation = new Animation() {
      @Override
      protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if (expand) {
          // Setting height 1 before VISIBLE stops the view from appearing at its previous height.
          // The value is overwritten below within the same frame.
          getLayoutParams().height = 1;
          setVisibility(VISIBLE);

          if (interpolatedTime == 1) {
            // Ending on WRAP_CONTENT lets later content changes resize the view instead of leaving
            // it at a fixed height.
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          } else {
            // For viewHeight 400 and interpolatedTime 0.25 this gives 100 px.
            getLayoutParams().height = (int) (viewHeight * interpolatedTime);
          }
          requestLayout();
        } else {
          if (interpolatedTime == 1) {
            setVisibility(GONE);
          } else {
            // For viewHeight 400 and interpolatedTime 0.25 this gives 300 px. The last value is
            // kept after GONE, and the next expand resets it.
            getLayoutParams().height = viewHeight - (int) (viewHeight * interpolatedTime);
            requestLayout();
          }
        }
      }

      @Override
      public final boolean willChangeBounds() {
        return true;
      }
    };

    animation.setInterpolator(interpolator);
    animation.setDuration(300);
    startAnimation(animation);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
  }

  public void setOnFinishedExpandListener(
      ConstraintLayoutCollapseExpand.OnFinishedExpandListener onFinishedExpandListener) {
    this.onFinishedExpandListener = onFinishedExpandListener;
  }

  public interface OnFinishedExpandListener {

  }
}
