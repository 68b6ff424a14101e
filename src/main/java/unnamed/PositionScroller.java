package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Smooth scroller of a vertical list: once the row of targetPosition is found, scrolls the list by
 * the distance that fits it into the list's box, over a time of that distance times the speed per
 * pixel.
 */
public abstract class PositionScroller extends RecyclerView.SmoothScroller {

    private final DisplayMetrics displayMetrics;

    public PositionScroller(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * The offset that moves the view (viewStart to viewEnd) into the box (boxStart to boxEnd);
     * snapPreference is -1 to snap to the start, 1 to the end, 0 for either.
     */
    public abstract int getDistanceToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
            int snapPreference);

    /** Milliseconds the scroll takes per pixel. */
    protected abstract float getSpeedPerPixel(DisplayMetrics displayMetrics);

    /** The direction toward targetPosition; y below 0 is up. */
    public abstract PointF getScrollVector(int targetPosition);

    @Override
    protected void onTargetFound(View targetView, RecyclerView recyclerView) {
        // Scrolling down snaps the row to the end of the box, scrolling up to its start.
        final float direction = getScrollVector(targetPosition).y;
        // Only the sign matters; a zero or NaN y gives 0, leaving the choice to getDistanceToFit.
        // The vector must not be null.
        final int snapPreference = direction > 0 ? 1 : (direction < 0 ? -1 : 0);

        // With no padding, a 100-high row at top 1200 and scroll 0 spans 1200 to 1300.
        final int viewStart = recyclerView.getPaddingTop() + targetView.getTop() - recyclerView.getScrollY();
        final int distance = getDistanceToFit(viewStart, viewStart + targetView.getHeight(),
                recyclerView.getPaddingTop(), recyclerView.getHeight() - recyclerView.getPaddingBottom(),
                snapPreference);
        // The row already fits: no animation starts.
        if (distance == 0) {
            return;
        }

        // A positive distance moves the row down, so the list scrolls up by it.
        ObjectAnimator scroll = ObjectAnimator.ofInt(recyclerView, "scrollY", recyclerView.getScrollY() - distance);
        // ceil rounds up the time, so 750 pixels at 0.5 ms each take 375 ms and any fraction
        // becomes a whole millisecond.
        scroll.setDuration((long) Math.ceil(Math.abs(distance) * getSpeedPerPixel(displayMetrics)));
        scroll.setInterpolator(new DecelerateInterpolator());
        scroll.start();
    }
}
