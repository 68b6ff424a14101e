package com.renlatro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlatro.activity.RequestPermissionActivity;
import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.VerticalSeekBar;

import unnamed.BrightnessHelper;

/**
 * Expanded brightness panel with a vertical seek bar, a level icon and an Auto Brightness toggle.
 * Writing brightness needs the write settings permission on API 23 and higher.
 */
public class BrightnessLayoutExpanded extends RelativeLayout
        implements View.OnClickListener, VerticalSeekBar.VerticalSeekBarChangeListener{

    /**
     * TAG used for LOG system
     */
    private String logTag = "BrightnessLayoutExpanded";

    /**
     * Instance of class AppCompatImageView
     * used for icon which change regarding to brightness level
     */
    private AppCompatImageView iconView;

    /**
     * Instance of class VerticalSeekBar which control brightness seek bar
     */
    private VerticalSeekBar seekBar;

    /**
     * Instance of class AppCompatImageView
     * used for animated icon which change if Auto Brightness feature is enabled or disabled
     */
    private AppCompatImageView autoBrightnessView;

    /** Number of milis used for the alpha animation */
    private final int animDuration = 300;

    /** Instance of BrightnessLayout context */
    private Context context;

    /**
     * Instance of class OnStartPermissionListener
     * which start write settings permission request
     */
    private OnStartPermissionListener permissionListener;

    /**
     * This method implements action when touch start
     * on seek bar
     *
     * @param VerticalSeekBar seekbar
     */
    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekbar) {
        /**
         * Dummy method not used
         */
    }

    /**
     * (function) initViews
     * Initialize BrightnessLayout
     *
     * @param context context used to inflate the layout
     */
    private void initViews(Context context) {
        this.context = context;
        // The layout must be inflated into this view before the findViewById lookups below can
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.brightness_expanded_layout, this);
        seekBar = findViewById(R.id.seekbar_brightness_expanded);
        iconView = findViewById(R.id.icon_brightness_expanded);
        autoBrightnessView = findViewById(R.id.auto_brightness_expanded);
        seekBar.setOnSeekBarChangeListener(this);
        autoBrightnessView.setOnClickListener(this);
        // Created last; onProgressChanged and onAttachedToWindow skip their work while it is null.
        this.brightnessManager = new BrightnessHelper(context);
    }

    /**
     * (function) setIconBrightness
     * Changes icon which indicates brightness level
     *
     * @param progress int brightness level
     */
    private void setIconBrightness(int progress)
    {
        // Four icon steps by progress: below 60, 60 to 129, 130 to 179, and 180 or more. For
        // example 150 shows ic_brightness_2.
        if (progress < 60)
            iconView.setImageResource(R.drawable.ic_brightness_0);
        else if (progress <  130)
            iconView.setImageResource(R.drawable.ic_brightness_1);
        else if (progress  <  180)
            iconView.setImageResource(R.drawable.ic_brightness_2);
        else
            iconView.setImageResource(R.drawable.ic_brightness);
    }

    /**
     * This method implements action when touch stops
     * on seek bar
     *
     * @param VerticalSeekBar seekbar
     */
    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekbar) {
        /**
         * Dummy method not used
         */
    }

    /**
     * (function) onProgressChanged
     * This method implements action when seekbar position changed
     * Checks the progress level, and set device brightness accordingly
     *
     * @param seekBar SeekBar
     * @param progress int indicting selected brightness percentage
     * @param fromUser boolean
     */
    @Override
    public final void onProgressChanged(VerticalSeekBar seekbar, int progress, boolean fromUser) {
        // A null seek bar gives id 0, which matches no case, so nothing happens.
        int seekBarId;
        if (seekbar != null)
            seekBarId = seekbar.getId();
        else {
            /**
             * No seek bar, so no id to match
             */
            seekBarId = 0;
        }
        switch(seekBarId) {
            case R.id.seekbar_brightness_expanded:
                // Below API 23 writing is always allowed; from 23 it depends on
                // Settings.System.canWrite.
                boolean canWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this.context);

                if (canWrite) {
                    if (this.brightnessManager != null) {
                        // The icon is updated only when the brightness can actually be written.
                        setIconBrightness(progress);
                        brightnessManager.setBrightness(progress);
                    }

                } else {
                    // The listener is notified before the permission activity starts.
                    if (this.permissionListener != null)
                        this.permissionListener.onStartPermissionRequired();
                    Intent requestPermIntent = new Intent(this.context, RequestPermissionActivity.class);
                    // NEW_TASK is needed because the stored context may not be an Activity.
                    requestPermIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    requestPermIntent.setAction("EXTRA_SETTINGS_PERMISSION");
                    this.context.startActivity(requestPermIntent);
                    // Asked once a drag: the rest of it is ignored until the panel shows again.
                    this.seekBar.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param attrs
     */
    public BrightnessLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Instance of class BrightnessHelper
     */
    private BrightnessHelper brightnessManager;

    public BrightnessLayoutExpanded(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While Auto Brightness is on the seek bar is disabled so manual changes cannot fight it;
        // the toggle icon shows full opacity.
        if ((this.brightnessManager != null) && (this.brightnessManager.isAutoBrightnessEnabled()))
        {
            autoBrightnessView.animate().setDuration(animDuration).alpha(1f).start();
            this.seekBar.setEnabled(false);
        }
        else
        {
            autoBrightnessView.animate().setDuration(animDuration).alpha(0.3f).start();
            this.seekBar.setEnabled(true);
        }
    }

    /*
     * Toggles Auto Brightness when its icon is clicked
     */
    @Override
    public void onClick(View view){

        if(view != null){
            switch (view.getId()){
                case R.id.auto_brightness_expanded:
                    if (this.brightnessManager != null ){
                        // The state is read before toggling: enabling auto disables the seek bar,
                        // and disabling auto enables it.
                        boolean isEnabled = this.brightnessManager.isAutoBrightnessEnabled();
                        this.seekBar.setEnabled(isEnabled);
                        this.brightnessManager.setAutoBrightnessEnabled(!isEnabled);
                        if (!isEnabled)
                            autoBrightnessView.animate().setDuration(animDuration).alpha(1f).start();
                        else
                            autoBrightnessView.animate().setDuration(animDuration).alpha(0.3f).start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.VISIBLE) {

            // Each time the panel becomes visible the icon and seek bar are refreshed from the
            // current brightness, and the seek bar and the toggle icon from the Auto Brightness
            // state. This assumes brightnessManager is set, which both constructors do.
            int progress = brightnessManager.getBrightness();
            setIconBrightness(progress);
            this.seekBar.setProgress(progress);
            boolean auto = brightnessManager.isAutoBrightnessEnabled();
            autoBrightnessView.animate().setDuration(animDuration).alpha(auto ? 1f : 0.3f).start();
            this.seekBar.setEnabled(!auto);
        }
    }

    /**
     * Interface which start permission
     * request for brightness feature
     * on sdk 23 and higher when user changes
     * seek bar level, and write settings permission
     * is not enabled
     */
    public static interface OnStartPermissionListener{
        /**
         * (function) onStartPermissionRequired
         * if user changes seek bar level, and message for
         * write settings permission will be displayed
         */
        void onStartPermissionRequired();
    }

    /**
     * (function)setOnStartPermissionBrightnessListener
     * Sets listener which is notified before
     * brightness permission request starts
     *
     * @param onStartPermissionListener
     */
    public void setOnStartPermissionBrightnessListener(OnStartPermissionListener onStartPermissionListener) {
        this.permissionListener = onStartPermissionListener;
    }

}
