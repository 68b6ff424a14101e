/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the list. A
 * single PositionScroller built in the constructor is reused by every call. Each call sets the
 * scroller's target position and then starts it.
 */
package com.renlatro.customui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import unnamed.PositionScroller;

public class CustomLinearLayoutManager extends LinearLayoutManager {

  private PositionScroller smoothScroller;

  public CustomLinearLayoutManager(Context context) {
    super(context);

    smoothScroller = new PositionScroller(context) {
      @Override
      public final int getDistanceToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
          int snapPreference) {
        // Returns the offset from the view's centre to the box's centre. For a box of 0..1000 and
        // a view of 100..300, this is 500 - 200 = 300.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
      }

      @Override
      protected final float getSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Gives 368 ms per inch of travel. At 160 dpi that is 2.3 ms per pixel.
        return 368f / displayMetrics.densityDpi;
      }

      @Override
      public final PointF getScrollVector(int targetPosition) {
        return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }
    };
  }

  @Override
  public final void smoothScrollToPosition(RecyclerView recyclerView, int position) {
    // The same scroller instance is reused, so its target must be set before each start.
    smoothScroller.targetPosition = position;
    startSmoothScroll(smoothScroller);
  }
}
