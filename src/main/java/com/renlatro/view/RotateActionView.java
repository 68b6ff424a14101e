package com.renlatro.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

/**
 * Rotation lock tile: on (full opacity) while the accelerometer rotation is off. Writing needs the
 * write-settings grant, which ControlCenterView checks before toggle().
 */
public class RotateActionView extends StateActionView {

    public RotateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isOn() {
        // The tile is on when rotation is locked, hence the inversion. A missing setting defaults
        // to 1 (rotation on), so the tile reads off.
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
    }

    @Override
    void setOn(boolean on) {
        // Inverted as in isOn: turning the lock on writes 0.
        Settings.System.putInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on ? 0 : 1);
    }
}
