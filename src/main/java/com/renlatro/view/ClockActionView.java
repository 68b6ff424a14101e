package com.renlatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.ImageViewClickAnimation;

import unnamed.AppSettings;
import unnamed.PreferenceHelperFactory;

/**
 * Clock tile; holds the context, settings and listener that ClockLaunchListener uses to start a
 * clock app.
 */
public class ClockActionView extends ImageViewClickAnimation {

    public ClockActionView(Context context) {
        super(context);
        // Every constructor calls initSettings, so context and settings are set before any launch
        // listener uses them.
        initSettings(context);
    }

    public ClockActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public ClockActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    /**
     * TAG used for LOG system
     */
    private String logTag = "ClockActionView";

    /**
     * AppSettings instance
     */
    AppSettings settings;

   /**
     * (function) initSettings
     * Initialize AppSettings
     *
     * @param  context Context passed to the view
     */
    private void initSettings(Context context) {
        this.context = context;
        // The settings provide "clock_application", the only package this tile launches.
        settings = PreferenceHelperFactory.create(this.context);
    }

    /**
     * Context passed to the view
     */
    public Context context;

    /**
     * Instance of class OnStartActivityListener
     */
    OnStartActivityListener listener;

    /**
     * Interface which handle callback, when activity
     * is started
     */
    public interface OnStartActivityListener{
        /**
         * (function) onActivityStarted
         * Implement method onActivityStarted
         */
        void onActivityStarted();
    }

    /**
     * (function) setOnStartActivityListener
     * Sets listener notified when an activity is started
     *
     * @param onStartActivityListener listener to notify
     */
    public void setOnStartActivityListener(OnStartActivityListener onStartActivityListener) {
        // Null clears the listener; callers check for null before notifying it.
        this.listener = onStartActivityListener;
    }

    /**
     * (function) toggle
     * Fades the tile out, then ClockLaunchListener fades it in and starts the app
     */
    public void toggle() {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut.setAnimationListener(new ClockLaunchListener(this, fadeIn));
        startAnimation(fadeOut);
    }

}
