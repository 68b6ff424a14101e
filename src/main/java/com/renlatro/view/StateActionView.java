package com.renlatro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renlatro.customui.ImageViewClickAnimation;

/**
 * Tile for an on/off state kept by the system: full opacity when on, 0.3 when off, like
 * AirplaneActionView. Subclasses read and write the state.
 */
public abstract class StateActionView extends ImageViewClickAnimation {

    /** Number of milis used for the alpha animation */
    private final int animDuration = 300;

    public StateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the state from the system */
    abstract boolean isOn();

    /** Writes the state to the system */
    abstract void setOn(boolean on);

    /**
     * Switches the state; the alpha follows the state asked for, since some changes (Wi-Fi) land a
     * little later.
     */
    public void toggle() {
        // The state is read once; the alpha then follows the value written, not a fresh read.
        boolean on = !isOn();
        setOn(on);
        showState(on);
    }

    private void showState(boolean on) {
        // 1 for on, 0.3 for off.
        animate().setDuration(animDuration).alpha(on ? 1f : 0.3f).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Syncs the alpha with the system on every attach, since the state may have changed while
        // detached.
        showState(isOn());
    }
}
