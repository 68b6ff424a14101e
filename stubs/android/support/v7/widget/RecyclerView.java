// Stand-in for the support library's RecyclerView, which no registry serves (see README).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the support library's RecyclerView: a plain vertical list, a ScrollView holding one
 * row per item, without recycling. Only the members the app calls.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private LayoutManager layoutManager;
    private Adapter adapter;
    SmoothScroller pendingScroller;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
    }

    public void setAdapter(Adapter adapter) {
        // A null adapter throws here; the library's accepts it and empties the list.
        this.adapter = adapter;
        adapter.recyclerView = this;
        fillRows();
    }

    public void smoothScrollToPosition(int position) {
        // Throws without a layout manager, where the library's logs and returns.
        layoutManager.smoothScrollToPosition(this, position);
    }

    /** The row of a position, or null when there is none. */
    View rowAt(int position) {
        return rows.getChildAt(position);
    }

    @SuppressWarnings("unchecked")
    void fillRows() {
        rows.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            adapter.onBindViewHolder(holder, i);
            rows.addView(holder.itemView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A pending smooth scroll starts once the rows are laid out.
        if (pendingScroller != null) {
            SmoothScroller scroller = pendingScroller;
            pendingScroller = null;
            scroller.onTargetFound(rowAt(scroller.targetPosition), this);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // Rebuilds every row at once; the library's rebinds on the next layout pass.
                recyclerView.fillRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Smooth scroll to a position; like the library's, it does nothing unless overridden. */
        public void smoothScrollToPosition(RecyclerView recyclerView, int position) {
        }

        /** Hands the scroller its target row once the list is laid out. */
        public void startSmoothScroll(SmoothScroller smoothScroller) {
            recyclerView.pendingScroller = smoothScroller;
            if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested()) {
                recyclerView.requestLayout();
            }
        }
    }

    public abstract static class SmoothScroller {
        /** The position to scroll to. */
        public int targetPosition = -1;

        /** Scrolls the list so that the target row (null when there is none) comes into view. */
        protected abstract void onTargetFound(View targetView, RecyclerView recyclerView);
    }
}
