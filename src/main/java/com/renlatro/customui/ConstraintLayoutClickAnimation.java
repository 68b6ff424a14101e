package com.renlatro.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renlatro.controlcenter.iphonex.R;

/**
 * Layout that scales up while pressed and reports horizontal and downward flings, like
 * RelativeLayoutClickAnimation.
 */
public class ConstraintLayoutClickAnimation extends ConstraintLayout {

  /**
   * Replaced by the styled attribute in the constructor.
   */
  private float zoomScale = 1.1f;
  private GestureDetector gestureDetector;
  private OnSwipeListener swipeListener;

  public ConstraintLayoutClickAnimation(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
    // 1.1 is used when the attribute is absent.
    zoomScale = typedArray.getFloat(R.styleable.ClickZoomAnimation_zoomScale, 1.1f);
    typedArray.recycle();

    gestureDetector = new GestureDetector(context, new SwipeGestureListener(new OnSwipeListener() {
      @Override
      public void onSwipe(int dir) {
        if (swipeListener != null) {
          swipeListener.onSwipe(dir);
        }
      }
    }));
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event != null) {
      // Fed every event, so a fling still reports after a press scale.
      gestureDetector.onTouchEvent(event);

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // With the default 1.1 the layout grows by 10% over 150 ms.
          animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(150);
          break;
        case MotionEvent.ACTION_UP:
        // CANCEL also restores the scale, so the layout is not left zoomed when a parent takes the
        // gesture.
        case MotionEvent.ACTION_CANCEL:
          animate().scaleX(1).scaleY(1).setDuration(150);
          break;
      }
    }

    // Taken when clickable or listened to for swipes, so the layout sees a whole fling.
    return super.onTouchEvent(event) || swipeListener != null;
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

  /**
   * Turns flings into directions for a listener, with the rules of ImageViewClickAnimation: the
   * dominant axis decides, more than 200 px of travel and 200 px/s of speed, upward flings ignored.
   * ConstraintLayoutAnimation uses it too.
   */
  static final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final OnSwipeListener listener;

    SwipeGestureListener(OnSwipeListener listener) {
      this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (e1 == null) {
        // The gesture's down event was not seen.
        return false;
      }
      float diffY = e2.getY() - e1.getY();
      float diffX = e2.getX() - e1.getX();

      // Equal travel on both axes falls to the vertical branch.
      if (Math.abs(diffX) > Math.abs(diffY)) {
        // 250 px to the left at 300 px/s reports 0; 150 px reports nothing.
        if (Math.abs(diffX) > 200 && Math.abs(velocityX) > 200) {
          listener.onSwipe(diffX > 0 ? 1 : 0);
        }
      } else if (diffY > 200 && Math.abs(velocityY) > 200) {
        listener.onSwipe(2);
      }
      // Always false; the direction goes only to the listener.
      return false;
    }
  }
}
