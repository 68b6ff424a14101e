package com.renlatro.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renlatro.controlcenter.iphonex.R;

/**
 * Image that scales up while pressed and reports horizontal and downward flings to a listener.
 */
public class ImageViewClickAnimation extends AppCompatImageView {

  private String logTag = "ImageViewClickAnimation";
  private float zoomScale = 1.1f;

  private GestureDetector gestureDetector;
  private OnSwipeListener swipeListener;

  public ImageViewClickAnimation(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public ImageViewClickAnimation(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);
  }

  public ImageViewClickAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    readAttributes(context, attrs);
  }

  /**
   * dir follows OnSwipeListener: 0 left, 1 right, 2 bottom. It is ignored when no listener is set.
   */
  private void notifySwipe(int dir) {
    if (swipeListener != null) {
      swipeListener.onSwipe(dir);
    }
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
    // 1.1 is used when the attribute is absent.
    zoomScale = typedArray.getFloat(R.styleable.ClickZoomAnimation_zoomScale, 1.1f);
    typedArray.recycle();

    gestureDetector = new GestureDetector(context, new SwipeGestureListener());
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event != null) {

      // The detector sees every event before the scale animation and before the superclass handles
      // the touch.
      gestureDetector.onTouchEvent(event);

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(150);
          break;
        case MotionEvent.ACTION_UP:
          // UP and CANCEL both return to scale 1, so an interrupted press never leaves the view
          // enlarged.
          animate().scaleX(1).scaleY(1).setDuration(150);
          break;
        case MotionEvent.ACTION_CANCEL:
          animate().scaleX(1).scaleY(1).setDuration(150);
          break;
      }
    }

    // The detector's result is not used; the superclass decides consumption, and a view with a
    // swipe listener also takes the touch, so the rest of the gesture reaches it.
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

  final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public final boolean onDown(MotionEvent e) {
      // Returning false from onDown does not stop this view from receiving the rest of the
      // gesture, because onTouchEvent decides consumption.
      return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      try {

        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();

        // The dominant axis decides the direction. A horizontal fling needs more than 200 px of
        // travel and more than 200 px/s of speed.
        if (Math.abs(diffX) > Math.abs(diffY)) {
          if (Math.abs(diffX) > 200 && Math.abs(velocityX) > 200) {
            if (diffX > 0) {
              notifySwipe(1);
            } else {
              notifySwipe(0);
            }
          }
        } else {
          // An upward fling is reported as nothing.
          if (Math.abs(diffY) > 200 && Math.abs(velocityY) > 200) {
            if (diffY > 0) {
              notifySwipe(2);
            } else {
              // do nothing
            }
          }
        }

      } catch (Exception exception) {
        // errors while evaluating the fling are ignored
      }

      return false;
    }
  }
}
