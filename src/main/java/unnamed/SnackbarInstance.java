/*
 * Builds a white-text bar with 16 dp padding and a callback for SnackbarManager to drive. show
 * adds the bar across the bottom of the parent. dismiss removes it and reports back, so the
 * manager can show the snackbar that is waiting.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;

/**
 * A bar at the bottom of a screen's content telling that the notification setting is applied;
 * SnackbarManager shows and hides it through its callback.
 */
public class SnackbarInstance {

    public final TextView view;
    public final int duration = 2750;
    public final SnackbarManager.Callback callback;

    public SnackbarInstance(final ViewGroup parent) {
        view = new TextView(parent.getContext());
        view.setText(R.string.notification_setting_applied);
        view.setTextColor(Color.WHITE);
        // Converts 16 dp to pixels; at density 2 the padding is 32 px on each side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);

        callback = new SnackbarManager.Callback() {
            @Override
            public void show() {
                parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }

            @Override
            public void dismiss(int event) {
                parent.removeView(view);
                // onDismissed clears the current record only when this callback is the current
                // one, and then shows the next record.
                SnackbarManager.getInstance().onDismissed(this);
            }
        };
    }
}
