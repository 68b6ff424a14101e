package com.renlatro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renlatro.customui.ImageViewClickAnimation;

import unnamed.BluetoothHelper;

/**
 * Bluetooth tile: full opacity when Bluetooth is on, 0.3 when off.
 */
public class BluetoothActionView extends ImageViewClickAnimation {

    /**
     * Constructor of class BluetoothActionView
     *
     * @param context
     */
    public BluetoothActionView(final Context context) {
        super(context);
        // Every constructor calls initManager, so bluetoothManager is set before the view is
        // attached.
        initManager(context);
    }

    /**
     * Constructor of class BluetoothActionView
     *
     * @param context
     * @param attrs
     */
    public BluetoothActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initManager(context);
    }

    /**
     * Constructor of class BluetoothActionView
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public BluetoothActionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initManager(context);
    }

    /**
     * Instance of class BluetoothHelper
     */
    public BluetoothHelper bluetoothManager;

    /** TAG used for LOG system */
    private String logTag = "BluetoothActionView";

    /**
     * boolean which check if Bluetooth is enabled
     */
    public boolean enabled = false;

    /** Number of milis used for the alpha animation */
    private final int animDuration = 300;

    /**
     * (function) initManager
     * Initialize BluetoothHelper and check Bluetooth
     *
     * @param context context used to create the helper
     */
    private void initManager(final Context context) {
        bluetoothManager = new BluetoothHelper(context);
        // Captured once at construction; onAttachedToWindow queries the helper again rather than
        // using this value.
        enabled = bluetoothManager.isEnabled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reads the current state on every attach, so the alpha reflects changes made while
        // detached.
        if ((this.bluetoothManager != null) && (this.bluetoothManager.isEnabled()))
            animate().setDuration(animDuration).alpha(1f).start();
        else
            animate().setDuration(animDuration).alpha(0.3f).start();
    }

    /**
     * (function) toggle
     * Switches Bluetooth; the alpha follows the state asked for, as the adapter changes a little
     * later
     */
    public void toggle() {
        enabled = !bluetoothManager.isEnabled();
        if (enabled)
            bluetoothManager.enable();
        else
            bluetoothManager.disable();
        animate().setDuration(animDuration).alpha(enabled ? 1f : 0.3f).start();
    }

}
