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
 * Calculator tile; holds the context, settings and listener that CalculatorLaunchListener uses to
 * start a calculator.
 */
public class CalculatorActionView extends ImageViewClickAnimation {

    public CalculatorActionView(Context context) {
        super(context);
        // Every constructor calls initSettings, so context and settings are set before any launch
        // listener uses them.
        initSettings(context);
    }

    public CalculatorActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public CalculatorActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    /**
     * TAG used for LOG system
     */
    private String logTag = "CalculatorActionView";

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
        // The settings provide "calculator_application", the fallback package used when no app
        // answers the calculator category.
        settings = PreferenceHelperFactory.create(CalculatorActionView.this.context);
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
     * Fades the tile out, then CalculatorLaunchListener fades it in and starts the app
     */
    public void toggle() {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut.setAnimationListener(new CalculatorLaunchListener(this, fadeIn));
        startAnimation(fadeOut);
    }

}
