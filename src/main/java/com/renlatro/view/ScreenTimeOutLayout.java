/*
 * Lists the screen time-out choices as one row each and writes the picked one to the system
 * setting. The values of timeout_values and the labels of timeout_entries pair by index, and each
 * row is added as a child at that same index, so a child's position doubles as the index into
 * timeouts.
 */
package com.renlatro.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;

/**
 * Screen time-out choices; a tap writes Settings.System screen_off_timeout and asks for the panel
 * to collapse. The current choice is shown selected.
 */
public class ScreenTimeOutLayout extends LinearLayout implements View.OnClickListener {

    private int[] timeouts;
    private OnFinishedSetTimeoutListener listener;

    public ScreenTimeOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        timeouts = getResources().getIntArray(R.array.timeout_values);
        // The labels array must be at least as long as the values array, or the loop throws while
        // building rows.
        String[] labels = getResources().getStringArray(R.array.timeout_entries);
        for (int i = 0; i < timeouts.length; i++) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.choice_row, this, false);
            row.setText(labels[i]);
            row.setOnClickListener(this);
            addView(row);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // The setting holds milliseconds; the default 0 applies when it is unset and then
            // matches a row only if the array holds 0.
            int current = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
            for (int i = 0; i < timeouts.length; i++) {
                getChildAt(i).setSelected(timeouts[i] == current);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // indexOfChild maps the tapped row back to its value, e.g. the third row writes
        // timeouts[2].
        try {
            // Refused without the write-settings grant; the panel collapses all the same.
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeouts[indexOfChild(view)]);
        } catch (Throwable t) {
        }
        if (listener != null) listener.collapseTimeout();
    }

    public void setOnFinishedSetTimeoutListener(OnFinishedSetTimeoutListener listener) {
        this.listener = listener;
    }

    public interface OnFinishedSetTimeoutListener {
        /** Called once a time-out has been chosen */
        void collapseTimeout();
    }
}
