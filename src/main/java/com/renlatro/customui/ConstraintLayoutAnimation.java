package com.renlatro.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.renlatro.controlcenter.iphonex.R;

/**
 * Main panel of the control center: each change to VISIBLE plays the entry animation of the type
 * last set (0 from the left, 1 from the right, 2 from the bottom, anything else a fade in), and
 * flings over it are reported like ImageViewClickAnimation does.
 */
public class ConstraintLayoutAnimation extends ConstraintLayout {

  /**
   * 2, bottom, matching the default "position".
   */
  private int animationType = 2;
  private GestureDetector gestureDetector;
  private OnSwipeListener swipeListener;

  public ConstraintLayoutAnimation(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Flings use the rules of ConstraintLayoutClickAnimation, and its direction codes pass through
    // unchanged.
    gestureDetector = new GestureDetector(context,
        new ConstraintLayoutClickAnimation.SwipeGestureListener(new ConstraintLayoutClickAnimation.OnSwipeListener() {
          @Override
          public void onSwipe(int dir) {
            if (swipeListener != null) {
              swipeListener.onSwipe(dir);
            }
          }
        }));
  }

  public void setAnimationType(int animationType) {
    // Takes effect at the next showing.
    this.animationType = animationType;
  }

  @Override
  public void setVisibility(int visibility) {
    // Read before super changes the visibility, so setting VISIBLE again while already visible
    // does not replay the animation.
    boolean show = visibility == VISIBLE && getVisibility() != VISIBLE;
    super.setVisibility(visibility);
    if (show) {
      int animation;
      switch (animationType) {
        case 0:
          animation = R.anim.control_view_slide_left_in;
          break;
        case 1:
          animation = R.anim.control_view_slide_right_in;
          break;
        case 2:
          animation = R.anim.control_view_slide_up;
          break;
        default:
          animation = R.anim.fade_in;
          break;
      }
      startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector's result is ignored; the event is consumed below either way.
    gestureDetector.onTouchEvent(event);
    // Consumed, so a fling over the panel's free space is seen whole and a tap there does not
    // reach the backdrop behind the panel.
    return true;
  }

  public void setOnSwipeListener(OnSwipeListener swipeListener) {
    this.swipeListener = swipeListener;
  }

  public interface OnSwipeListener {
    /**
     * @param dir
     * 0 = left
     * 1 = right
     * 2 = bottom
     */
    void onSwipe(int dir);
  }
}
