/*
 * A RelativeLayout that scales up while pressed and reports flings as swipe directions.
 * onTouchEvent feeds each event to a GestureDetector, whose SwipeGestureListener classifies flings
 * and calls notifySwipe. onTouchEvent also animates the scale on down, up and cancel. Every
 * constructor reads the zoom scale from the ClickZoomAnimation styleable and creates the detector.
 */
package com.renlatro.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renlatro.controlcenter.iphonex.R;

public class RelativeLayoutClickAnimation extends RelativeLayout {

  private String logTag = "RelativeLayoutClickAnim";
  /**
   * The field starts at 1.1 and is replaced by the attribute value in readAttributes.
   */
  private float zoomScale = 1.1f;
  private GestureDetector gestureDetector;
  private OnSwipeListener swipeListener;

  public RelativeLayoutClickAnimation(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public RelativeLayoutClickAnimation(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public RelativeLayoutClickAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
  }

  /**
   * Swipes are dropped while no listener is set.
   */
  private void notifySwipe(int dir) {
    if (swipeListener != null) {
      swipeListener.onSwipe(dir);
    }
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // The one-argument constructor passes null attrs, so the 1.1 default applies there.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
    // 1.1 is used when the attribute is absent.
    zoomScale = typedArray.getFloat(R.styleable.ClickZoomAnimation_zoomScale, 1.1f);
    typedArray.recycle();

    // Every constructor reaches this line, so the detector exists before the first touch arrives.
    gestureDetector = new GestureDetector(context, new SwipeGestureListener());
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event != null) {
      gestureDetector.onTouchEvent(event);

      // getAction is compared without masking, so only single-pointer down, up and cancel match.
      // Moves and other actions leave the scale unchanged.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Over 150 ms the layout grows to zoomScale; 1.1 makes it 10% larger. Up and cancel both
          // return it to 1.
          animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(150);
          break;
        case MotionEvent.ACTION_UP:
          animate().scaleX(1).scaleY(1).setDuration(150);
          break;
        case MotionEvent.ACTION_CANCEL:
          animate().scaleX(1).scaleY(1).setDuration(150);
          break;
      }
    }

    // The detector's result is not used; the superclass decides consumption, and a layout with a
    // swipe listener also takes the touch, so the rest of the gesture reaches it.
    return super.onTouchEvent(event) || swipeListener != null;
  }

  /**
   * Replaces any earlier listener. With null, swipes are ignored and onTouchEvent returns only the
   * superclass result.
   */
  public void setOnSwipeListener(
      RelativeLayoutClickAnimation.OnSwipeListener onSwipeListener) {
    this.swipeListener = onSwipeListener;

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

  final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public final boolean onDown(MotionEvent e) {
      // Returning false here does not stop the detector from tracking the gesture, because
      // consumption is decided in onTouchEvent.
      return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      try {

        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();

        // A tie between the two distances falls to the vertical branch.
        if (Math.abs(diffX) > Math.abs(diffY)) {
          // Both the distance and the speed must exceed 200, in pixels and pixels per second. For
          // example, diffX -250 at velocityX -900 reports 0, left.
          if (Math.abs(diffX) > 200 && Math.abs(velocityX) > 200) {
            if (diffX > 0) {
              notifySwipe(1);
            } else {
              notifySwipe(0);
            }
          }
        } else {
          if (Math.abs(diffY) > 200 && Math.abs(velocityY) > 200) {
            // Upward flings report nothing; only a downward fling yields 2.
            if (diffY > 0) {
              notifySwipe(2);
            } else {
              // do nothing
            }
          }
        }

      } catch (Exception exception) {
        // Any failure while classifying is printed and swallowed, so touch handling goes on.
        exception.printStackTrace();
      }

      // onTouchEvent ignores the detector's result, so this value does not affect consumption.
      return false;
    }
  }
}
