// Stand-in for the support library's LinearLayoutManager, which no registry serves (see README).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

/**
 * Stand-in for the support library's LinearLayoutManager: the vertical layout of the RecyclerView
 * stand-in, which lays its rows out itself. Only the members the app calls.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** The direction from the list's visible top toward a position's row: up (-1) or down (1). */
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Never null; the library's gives null when no rows are shown.
        View row = recyclerView.rowAt(targetPosition);
        return new PointF(0, row != null && row.getTop() < recyclerView.getScrollY() ? -1 : 1);
    }
}
