package com.renlatro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renlatro.customui.ImageViewClickAnimation;

import unnamed.AirplaneModeHelper;

/**
 * Airplane mode tile: full opacity when airplane mode is on, 0.3 when off.
 */
public class AirplaneActionView extends ImageViewClickAnimation {

    /**
     * Constructor of class AirplaneActionView
     *
     * @param context
     */
    public AirplaneActionView(Context context) {
        super(context);
        // Every constructor calls initManager, so airplaneManager is set before the view is
        // attached.
        initManager(context);
    }

    /**
     * Constructor of class AirplaneActionView
     *
     * @param context
     * @param attrs
     */
    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initManager(context);
    }

    /**
     * Constructor of class AirplaneActionView
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public AirplaneActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initManager(context);
    }

    /**
     * Instance of class AirplaneModeHelper
     */
    public AirplaneModeHelper airplaneManager;

    /** TAG used for LOG system */
    private String logTag = "AirplaneActionView";

    /**
     * boolean which check if Airplane Mode is enabled
     */
    public boolean enabled = false;

    /** Number of milis used for the alpha animation */
    private final int animDuration = 300;

    /**
     * (function) initManager
     * Initialize AirplaneModeHelper and check Airplane Mode
     *
     * @param context context used to create the helper
     */
    private void initManager(Context context)
    {
        airplaneManager = new AirplaneModeHelper(context);
        // Captured once at construction; onAttachedToWindow queries the helper again rather than
        // using this value.
        enabled = airplaneManager.isEnabled();
    }

    /* (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     * Called when button is attached to window
     * Check if Airplane Mode is enabled or disabled
     * In case of enabled animate button with alpha 1
     * Else animate button with alpha 0.3
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Reads the current state on every attach, so the alpha matches any change made while the
        // view was detached.
        if ((this.airplaneManager != null) && (this.airplaneManager.isEnabled()))
            animate().setDuration(animDuration).alpha(1f).start();
        else
            animate().setDuration(animDuration).alpha(0.3f).start();
    }

    /**
     * (function) toggle
     * Opens the airplane-mode settings through the helper, as an app cannot switch it, and sets
     * the alpha from the state as onAttachedToWindow does
     */
    public void toggle()
    {
        airplaneManager.toggle();
        enabled = airplaneManager.isEnabled();
        animate().setDuration(animDuration).alpha(enabled ? 1f : 0.3f).start();
    }

}
