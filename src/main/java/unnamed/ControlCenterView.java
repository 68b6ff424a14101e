/*
 * Builds an overlay control panel of quick toggles, brightness and volume sliders, and expandable
 * detail panels, and hides it after inactivity, on back, on swipe, on home press or on screen off.
 * The constructor inflates the layout and registers this view as the listener of nearly every
 * child, of the app preferences and of a screen-state receiver. It then arms a Handler timer whose
 * runnable calls hideAll, and clicks, long clicks and touch-downs re-arm that timer. Detail panels
 * open by hiding mainLayout, and taps on the root or on the panel show mainLayout again. dismiss
 * plays an exit animation whose end calls hideAll, which hands the final step to the
 * BackKeyListener.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlatro.activity.ChooseCalculatorSettings;
import com.renlatro.activity.ChooseCameraSettings;
import com.renlatro.activity.ChooseClockSettings;
import com.renlatro.activity.RequestPermissionActivity;
import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.ConstraintLayoutAnimation;
import com.renlatro.customui.ConstraintLayoutClickAnimation;
import com.renlatro.customui.ConstraintLayoutCollapseExpand;
import com.renlatro.customui.ImageViewClickAnimation;
import com.renlatro.customui.RelativeLayoutClickAnimation;
import com.renlatro.customui.VerticalSeekBar;
import com.renlatro.view.AirplaneActionView;
import com.renlatro.view.BluetoothActionView;
import com.renlatro.view.BrightnessLayoutExpanded;
import com.renlatro.view.CalculatorActionView;
import com.renlatro.view.CameraActionView;
import com.renlatro.view.ClockActionView;
import com.renlatro.view.CustomActionView1;
import com.renlatro.view.CustomActionView2;
import com.renlatro.view.CustomActionView3;
import com.renlatro.view.CustomActionView4;
import com.renlatro.view.FlashActionView;
import com.renlatro.view.FlashLayoutExpanded;
import com.renlatro.view.MusicLayoutExpanded;
import com.renlatro.view.MusicPanelLayout;
import com.renlatro.view.RotateActionView;
import com.renlatro.view.ScreenTimeOutLayout;
import com.renlatro.view.SilentActionView;
import com.renlatro.view.SoundModeLayoutExpanded;
import com.renlatro.view.SyncActionView;
import com.renlatro.view.WifiActionView;

/**
 * Acts as the single listener for all its children: one method per callback type serves every
 * source and tells them apart by view id, so each child id that needs handling must match a case
 * in onClick, onLongClick, onTouch or the seek bar callbacks.
 */
public final class ControlCenterView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        Animation.AnimationListener, AppSettings.PreferenceChangeListener, ConstraintLayoutAnimation.OnSwipeListener,
        ConstraintLayoutClickAnimation.OnSwipeListener, ImageViewClickAnimation.OnSwipeListener, RelativeLayoutClickAnimation.OnSwipeListener, VerticalSeekBar.VerticalSeekBarChangeListener, BrightnessLayoutExpanded.OnStartPermissionListener, CalculatorActionView.OnStartActivityListener, CameraActionView.OnStartActivityListener, ClockActionView.OnStartActivityListener, CustomActionView1.ActionListener,
        CustomActionView2.ActionListener, CustomActionView3.ActionListener, CustomActionView4.ActionListener, FlashActionView.ActionListener, MusicLayoutExpanded.OnControlMusicListener, MusicLayoutExpanded.OnStartActivityListener,
        MusicPanelLayout.OnControlMusicListener, MusicPanelLayout.OnStartActivityListener, ScreenTimeOutLayout.OnFinishedSetTimeoutListener {

    /**
     * Chooses the exit animation in dismiss (0 slide left, 1 slide right, 2 slide down, anything
     * else fade out) and is passed to mainLayout whenever it is shown with its normal entry; it
     * comes from the constructor argument and is updated by the position preference.
     */
    private int animationType;
    private Context context;
    private String logTag = "RelativeLayoutEvent";
    //animate root view alpha when view attached to window
    private boolean animateAlpha = true;
    /**
     * Exit animations loaded by inflateLayout; each has this view as its listener, so whichever
     * one finishes calls hideAll through onAnimationEnd.
     */
    private Animation slideLeftOutAnimation;
    private Animation slideRightOutAnimation;
    private Animation slideDownAnimation;
    private Animation fadeOutAnimation;
    /**
     * Preference store this view listens to; it is read through getIntPreference and
     * getBooleanPreference, which swallow read failures and return defaults.
     */
    private AppSettings preferences;
    /**
     * Helpers built in inflateLayout; they stay null if construction throws, which the null checks
     * in the slider callbacks and setIconVolume allow for.
     */
    private VolumeHelper volumeHelper;
    private BrightnessHelper brightnessHelper;
    /**
     * Highest music-stream volume; 10 only until inflateLayout reads the real maximum from
     * VolumeHelper, after which it maps stream steps to and from the slider range.
     */
    private int maxVolume;
    /**
     * Shared scale of both sliders: brightness values go straight onto the brightness slider and
     * volume steps are scaled onto this range.
     */
    private int maxBrightness;
    //default hide delay
    private int hideDelay = 60000;
    /**
     * Hide delay in milliseconds (five minutes) used instead of hideDelay only after the flash
     * detail panel is closed by a tap on it.
     */
    private int flashHideDelay = 300000;
    /**
     * Orientation of the layout last inflated; onAttachedToWindow inflates again when the current
     * orientation differs.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Created in the constructor, so hideRunnable runs on the constructing thread's looper; at
     * most one hide is pending because every postDelayed in this class is preceded by
     * removeCallbacks.
     */
    private Handler handler;
    /**
     * Shared auto-hide task; removing and posting it again is how each interaction restarts the
     * countdown.
     */
    private Runnable hideRunnable;
    private AppCompatImageView iconBrightness;
    private AppCompatImageView iconVolume;
    private RelativeLayout brightnessLayout;
    private RelativeLayout volumeLayout;
    private ConstraintLayoutAnimation mainLayout;
    private ViewStub musicExpandedStub;
    private MusicPanelLayout musicPanel;
    private ConstraintLayoutClickAnimation connectionsLayout;
    private AirplaneActionView airplaneAction;
    private SyncActionView syncAction;
    private WifiActionView wifiAction;
    private BluetoothActionView bluetoothAction;
    private RotateActionView rotateAction;
    private SilentActionView silentAction;
    private RelativeLayoutClickAnimation timeOutAction;
    private ScreenTimeOutLayout timeOutLayout;
    private ConstraintLayoutCollapseExpand timeOutExpanded;
    private FlashActionView flashAction;
    private ClockActionView clockAction;
    private CalculatorActionView calculatorAction;
    private CameraActionView cameraAction;
    private CustomActionView1 customAction1;
    private CustomActionView2 customAction2;
    private CustomActionView3 customAction3;
    private CustomActionView4 customAction4;
    private BrightnessLayoutExpanded brightnessExpanded;
    private FlashLayoutExpanded flashExpanded;
    private VerticalSeekBar brightnessSeekBar;
    private VerticalSeekBar volumeSeekBar;
    private SoundModeLayoutExpanded soundModeExpanded;
    /**
     * Receives the hide notification from hideAll; while it is null, hiding only collapses the
     * detail panels and cancels the timer.
     */
    private BackKeyListener backKeyListener;

    /**
     * position becomes the initial animationType. The timer is armed before inflation, and the
     * screen-state receiver is registered last, after the layout exists.
     */
    public ControlCenterView(final Context context, int position) {
        super(context);

        //set animation type by setting position
        this.animationType = position;
        this.context = context;
        this.maxVolume = 10;
        this.maxBrightness = 255;
        this.handler = new Handler();

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideAll();
            }
        };

        // Registers for preference changes, which arrive in onPreferenceChanged.
        preferences = PreferenceHelperFactory.create(context);
        preferences.registerListener(this);

        //reset the timer that dismisses the view
        handler.removeCallbacks(hideRunnable);
        // The first countdown of hideDelay, 60000 ms, starts at construction; onAttachedToWindow
        // restarts it when the view is shown.
        handler.postDelayed(hideRunnable, hideDelay);

        //inflate layout
        inflateLayout();


        //to dismiss view when pressed home button or screen off
        ScreenStateReceiverRegistrar screenReceiver = new ScreenStateReceiverRegistrar(context);
        // Home press and screen off both go through dismiss, so an open detail panel closes at
        // once and otherwise the exit animation runs.
        screenReceiver.setScreenStateListener(new ScreenStateReceiverRegistrar.ScreenStateListener() {
            @Override
            public void screenHomePressed() {
                dismiss();
            }

            @Override
            public void screenOff() {
                dismiss();
            }
        });

        screenReceiver.registerReceiver();
    }

    /**
     * Hides the panel first, then starts RequestPermissionActivity with the permission name as the
     * intent action; callers pass EXTRA_SETTINGS_PERMISSION or EXTRA_CAMERA_PERMISSION.
     * FLAG_ACTIVITY_NEW_TASK is needed because context is not required to be an Activity.
     */
    private void startPermissionActivity(String permission) {
        //dismiss the view before start the permission activity
        hideAll();

        Intent permissionIntent = new Intent(context, RequestPermissionActivity.class);
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.setAction(permission);
        context.startActivity(permissionIntent);
    }

    private int getIntPreference(String key) {
        // Returns 2 when the key is missing or the read throws; for the position key, 2 makes
        // dismiss use the slide-down animation.
        int value = 2;
        try {
            value = preferences.getInt(key, 2);
        } catch (Throwable t) {
        }
        return value;
    }

    private boolean getBooleanPreference(String key) {
        // Returns false on a missing key or any read failure, which keeps the expanded music
        // layout off.
        boolean value = false;
        try {
            value = preferences.getBoolean(key, false);
        } catch (Throwable t) {
        }
        return value;
    }

    private void inflateLayout() {
        // Rebuilds the whole child tree and re-wires every listener; called from the constructor,
        // after orientation changes and on attach when the orientation is stale. The nested try
        // blocks let inflation, view lookup and helper creation each fail alone, while a null view
        // in the wiring section ends the method through the outer catch, leaving the later
        // listeners unset.
        try {
            //get orientation
            orientation = getResources().getConfiguration().orientation;

            try {
                // Clears the previous children so a second inflation, after rotation, replaces the
                // layout instead of adding a copy.
                removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);
                inflater.inflate(R.layout.control_layout, this, true);
            } catch (Throwable t) {
            }

            try {
                // Get the layout's background view and set a click listener on it that will dismiss this layout:
                setId(R.id.root_layout);
                // Starts transparent so onAttachedToWindow can fade it in; after a configuration
                // change animateAlpha is false and the current alpha is kept.
                if (animateAlpha) {
                    setAlpha(0F);
                }
                setOnClickListener(this);

                mainLayout = findViewById(R.id.main_layout_control);
                musicPanel = findViewById(R.id.music_control_panel);

                airplaneAction = findViewById(R.id.airplane_action);
                syncAction = findViewById(R.id.sync_action);
                wifiAction = findViewById(R.id.wifi_action);
                bluetoothAction = findViewById(R.id.bluetooth_action);

                rotateAction = findViewById(R.id.action_rotate);
                silentAction = findViewById(R.id.action_silent);
                timeOutAction = findViewById(R.id.action_time_out);
                timeOutExpanded = findViewById(R.id.layout_timeout_expanded);
                timeOutLayout = findViewById(R.id.screen_timeout_layout);
                flashAction = findViewById(R.id.action_flash);
                clockAction = findViewById(R.id.action_clock);
                calculatorAction = findViewById(R.id.action_calculator);
                cameraAction = findViewById(R.id.action_camera);

                brightnessLayout = findViewById(R.id.layout_brightness);
                brightnessExpanded = findViewById(R.id.layout_brightness_expanded);
                brightnessSeekBar = findViewById(R.id.seekbar_brightness);

                connectionsLayout = findViewById(R.id.connections_control_layout);

                volumeLayout = findViewById(R.id.layout_volume);
                volumeSeekBar = findViewById(R.id.seekbar_volume);
                soundModeExpanded = findViewById(R.id.layout_sound_mode_expanded);
                flashExpanded = findViewById(R.id.layout_flash_expanded);

                iconBrightness = findViewById(R.id.icon_brightness);
                iconVolume = findViewById(R.id.icon_volume);
                customAction1 = findViewById(R.id.action_custom_1);
                customAction2 = findViewById(R.id.action_custom_2);
                customAction3 = findViewById(R.id.action_custom_3);
                customAction4 = findViewById(R.id.action_custom_4);

                //prepare view stub
                musicExpandedStub = findViewById(R.id.layout_music_expanded);
                //use the expanded music layout only if enabled in settings and notification listener is enabled
                if (getBooleanPreference("music_layout_expand") && isNotificationListenerEnabled()) {
                    // The stub is inflated only when onLongClick makes it visible, so the resource
                    // chosen here decides whether a long press on the music panel opens anything;
                    // onPreferenceChanged can switch it later.
                    musicExpandedStub.setLayoutResource(R.layout.music_layout_expanded_view_stub);
                } else {
                    //use an empty view stub
                    musicExpandedStub.setLayoutResource(R.layout.empty_view_stub);
                }

                //load animations
                slideLeftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_left_out);
                slideRightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_right_out);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_down);
                fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);

                // If the freshly inflated main panel is hidden, showing it with animationType
                // replays its normal entry.
                if (mainLayout != null && mainLayout.getVisibility() == View.GONE) {
                    mainLayout.setAnimationType(animationType);
                    mainLayout.setVisibility(View.VISIBLE);
                }
            } catch (Throwable t) {
            }

            //instantiate helper objects and get max volume
            try {
                brightnessHelper = new BrightnessHelper(context);
                volumeHelper = new VolumeHelper(context);
                // maxVolume keeps its previous value if the helper throws.
                maxVolume = volumeHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Throwable t) {
            }

            mainLayout.setOnSwipeListener(this);
            connectionsLayout.setOnSwipeListener(this);

            // Touches on the sliders drive the press scale in onTouch; a long click on the
            // brightness slider has no case in onLongClick and only re-arms the hide timer there.
            brightnessSeekBar.setOnTouchListener(this);
            brightnessSeekBar.setOnLongClickListener(this);
            brightnessSeekBar.setOnSeekBarChangeListener(this);
            // The brightness detail panel calls onStartPermissionRequired, which hides everything.
            brightnessExpanded.setOnStartPermissionBrightnessListener(this);

            volumeSeekBar.setOnTouchListener(this);
            volumeSeekBar.setOnSeekBarChangeListener(this);

            rotateAction.setOnClickListener(this);
            rotateAction.setOnSwipeListener(this);
            silentAction.setOnClickListener(this);
            silentAction.setOnSwipeListener(this);
            timeOutAction.setOnClickListener(this);
            timeOutAction.setOnSwipeListener(this);
            timeOutExpanded.setOnClickListener(this);
            // collapseTimeout is called once a timeout has been chosen in the timeout panel.
            timeOutLayout.setOnFinishedSetTimeoutListener(this);

            airplaneAction.setOnClickListener(this);
            // The four connection toggles share the touch listener, so pressing any of them scales
            // the whole connections group in onTouch.
            airplaneAction.setOnTouchListener(this);
            airplaneAction.setOnSwipeListener(this);

            syncAction.setOnClickListener(this);
            syncAction.setOnTouchListener(this);
            syncAction.setOnSwipeListener(this);

            wifiAction.setOnClickListener(this);
            wifiAction.setOnTouchListener(this);
            wifiAction.setOnSwipeListener(this);

            bluetoothAction.setOnClickListener(this);
            bluetoothAction.setOnTouchListener(this);
            bluetoothAction.setOnSwipeListener(this);

            flashAction.setOnClickListener(this);
            // Long clicks on flash, clock, calculator and camera open a detail panel or a settings
            // screen in onLongClick.
            flashAction.setOnLongClickListener(this);
            flashAction.setOnStartActivityListener(this);
            clockAction.setOnClickListener(this);
            clockAction.setOnLongClickListener(this);
            clockAction.setOnStartActivityListener(this);
            calculatorAction.setOnClickListener(this);
            calculatorAction.setOnLongClickListener(this);
            calculatorAction.setOnStartActivityListener(this);
            cameraAction.setOnClickListener(this);
            cameraAction.setOnLongClickListener(this);
            cameraAction.setOnStartActivityListener(this);

            musicPanel.setOnStartActivityListener(this);
            musicPanel.setOnTouchListener(this);
            musicPanel.setOnControlMusicListener(this);
            musicPanel.setOnLongClickListener(this);
            musicPanel.setOnSwipeListener(this);

            // Custom actions get no click listener here, only the activity-start callback, which
            // hides the panel.
            customAction1.setOnStartActivityListener(this);
            customAction2.setOnStartActivityListener(this);
            customAction3.setOnStartActivityListener(this);
            customAction4.setOnStartActivityListener(this);

            // Without these listeners the exit animations would finish without hiding anything.
            slideLeftOutAnimation.setAnimationListener(this);
            slideRightOutAnimation.setAnimationListener(this);
            slideDownAnimation.setAnimationListener(this);
            fadeOutAnimation.setAnimationListener(this);
        } catch (Throwable t) {
        }
    }

    private void refreshState() {
        // Reads brightness and volume from the system into the sliders and icons; called on attach
        // and after configuration changes.
        updateBrightness();
        updateVolume();
    }

    private void updateBrightness() {
        // Uses the helper's value directly as slider progress, so it must already be on the 0 to
        // maxBrightness scale.
        int brightness = brightnessHelper.getBrightness();
        setIconBrightness(brightness);
        brightnessSeekBar.setProgress(brightness);
    }

    private void updateVolume() {
        // Example: with maxVolume 15 and a current volume of 6, the slider gets 6 * 255 / 15 =
        // 102; the arithmetic is done in float and truncated by the final cast.
        int currentVolume = volumeHelper.getVolume(AudioManager.STREAM_MUSIC);
        //volume seekbar is in brightness seekbar range
        int volume = (int) ((float) currentVolume * maxBrightness / maxVolume);
        setIconVolume(volume);
        volumeSeekBar.setProgress(volume);
    }

    private boolean canWriteSettings() {
        // Before API 23 the write-settings permission is granted at install, so only later
        // versions need the runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        } else {
            return true;
        }
    }

    private boolean hasNotificationPolicyAccess() {
        // Do Not Disturb policy access exists only from API 23; earlier versions report it as
        // granted. Checked before toggling silent mode.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return notificationManager.isNotificationPolicyAccessGranted();
        } else {
            return true;
        }
    }

    private void hideAll() {
        //remove callbacks to hide
        if (handler != null && hideRunnable != null) handler.removeCallbacks(hideRunnable);

        //hide all expanded layouts
        if (timeOutExpanded != null && timeOutExpanded.getVisibility() == View.VISIBLE)
            timeOutExpanded.setVisibility(View.GONE);
        if (brightnessExpanded != null && brightnessExpanded.getVisibility() == View.VISIBLE)
            brightnessExpanded.setVisibility(View.GONE);
        if (soundModeExpanded != null && soundModeExpanded.getVisibility() == View.VISIBLE)
            soundModeExpanded.setVisibility(View.GONE);
        if (flashExpanded != null && flashExpanded.getVisibility() == View.VISIBLE)
            flashExpanded.setVisibility(View.GONE);
        if (musicExpandedStub != null && musicExpandedStub.getVisibility() == View.VISIBLE)
            musicExpandedStub.setVisibility(View.GONE);

        //call back remove control view
        if (backKeyListener != null) backKeyListener.onBackKeyPressed();
    }

    private void dismiss() {
        // Two-stage close used for back, home and screen off: with any detail panel open
        // everything is hidden at once; otherwise only the exit animation starts and hideAll
        // follows from onAnimationEnd. Example: animationType 1 plays slideRightOutAnimation, and
        // 7 falls to the default fade.
        try {
            if (timeOutExpanded.getVisibility() == View.VISIBLE || brightnessExpanded.getVisibility() == View.VISIBLE
                    || soundModeExpanded.getVisibility() == View.VISIBLE || flashExpanded.getVisibility() == View.VISIBLE || musicExpandedStub.getVisibility() == View.VISIBLE) {
                hideAll();
            } else if (mainLayout != null) //start slide out animation
            {
                switch (animationType) {
                    case 0:
                        mainLayout.startAnimation(slideLeftOutAnimation);
                        break;
                    case 1:
                        mainLayout.startAnimation(slideRightOutAnimation);
                        break;
                    case 2:
                        mainLayout.startAnimation(slideDownAnimation);
                        break;
                    case 3:
                        mainLayout.startAnimation(fadeOutAnimation);
                        break;
                    default:
                        mainLayout.startAnimation(fadeOutAnimation);
                        break;
                }
            } else {
                //mainLayout null call hide all
                hideAll();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * test and check if notification listener access granted
     *
     * @return is notification listener enable
     */
    private boolean isNotificationListenerEnabled() {
        // The secure setting holds flattened component names joined by colons, such as
        // pkg.a/.Listener:pkg.b/pkg.b.Other; the result turns true as soon as one entry parses to
        // a component in this app's package. An empty or missing setting, unparsable entries or
        // any exception give false.
        boolean result = false;
        try {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (String name : names) {
                    final ComponentName cn = ComponentName.unflattenFromString(name);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return result;
    }

    private void setIconBrightness(int brightness) {
        // Picks one of four icons from a slider-scale value: below 60, 60 to 129, 130 to 179, and
        // 180 and up. Example: 100 selects ic_brightness_1.
        if (brightness < 60) {
            iconBrightness.setImageResource(R.drawable.ic_brightness_0);
        } else if (brightness < 130) {
            iconBrightness.setImageResource(R.drawable.ic_brightness_1);
        } else if (brightness < 180) {
            iconBrightness.setImageResource(R.drawable.ic_brightness_2);
        } else {
            iconBrightness.setImageResource(R.drawable.ic_brightness);
        }
    }

    private void setIconVolume(int volume) {
        //check if volume helper init
        if (volumeHelper != null) {
            if (volume < 20) {
                iconVolume.setImageResource(R.drawable.ic_volume_mute);
            } else if (volume < 60) {
                iconVolume.setImageResource(R.drawable.ic_volume_0);
            } else if (volume < 130) {
                iconVolume.setImageResource(R.drawable.ic_volume_1);
            } else if (volume < 180) {
                iconVolume.setImageResource(R.drawable.ic_volume_2);
            } else {
                iconVolume.setImageResource(R.drawable.ic_volume);
            }
        }
    }

    /**
     * Called by child views through one of the implemented listener interfaces to postpone the
     * auto hide by another hideDelay.
     */
    @Override
    public void resetHideTimer() {
        //reset the timer that dismisses the view
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);
    }

    /**
     * Swipe direction picks the exit animation with the same mapping as dismiss, but open detail
     * panels are not closed first; they are collapsed by hideAll when the animation ends.
     */
    @Override
    public void onSwipe(int direction) {
        if (mainLayout != null) {
            //start slide out animation
            switch (direction) {
                case 0:
                    mainLayout.startAnimation(slideLeftOutAnimation);
                    break;
                case 1:
                    mainLayout.startAnimation(slideRightOutAnimation);
                    break;
                case 2:
                    mainLayout.startAnimation(slideDownAnimation);
                    break;
                default:
                    mainLayout.startAnimation(fadeOutAnimation);
                    break;
            }
        } else {
            //mainLayout null call hide all
            hideAll();
        }
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        // Grabbing the brightness slider switches automatic brightness off before any manual value
        // is written; the volume slider needs nothing here.
        if (seekBar != null) {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:
                    if (brightnessHelper != null) brightnessHelper.setAutoBrightnessEnabled(false);
                    break;
            }
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar != null) {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:
                    // Without write-settings permission, the first progress change of a drag, even
                    // one not made by the user, hides the panel and opens the permission screen.
                    if (canWriteSettings()) {
                        // Only user-made changes are written; other progress changes leave the
                        // system value and icon alone.
                        if (brightnessHelper != null && fromUser) {
                            setIconBrightness(progress);
                            brightnessHelper.setBrightness(progress);
                        }
                    } else {
                        startPermissionActivity("EXTRA_SETTINGS_PERMISSION");
                        // Asked once a drag: the rest of it is ignored until the next attach.
                        seekBar.setEnabled(false);
                    }
                    break;
                case R.id.seekbar_volume:
                    // This reverses the mapping in updateVolume, multiplying before dividing so
                    // int arithmetic keeps precision. Example: maxVolume 15 and progress 102 give
                    // 15 * 102 / 255 = 6; progress 16 gives 240 / 255 = 0.
                    if (volumeHelper != null && fromUser) {
                        //volume seekbar is in brightness seekbar range
                        volumeHelper.setVolume(maxVolume * progress / maxBrightness);
                        setIconVolume(progress);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPreferenceChanged(String key) {
        // position only changes the stored animationType, used by the next dismiss and entry. For
        // music_layout_expand the stub's resource is switched, and the real layout is set only
        // when none or the empty one is set, so an already chosen layout is left as is.
        if (key != null) {
            switch (key) {
                case "position":
                    //update animation type
                    animationType = getIntPreference(key);
                    break;
                case "music_layout_expand":
                    if (getBooleanPreference(key) && isNotificationListenerEnabled()) {
                        if (musicExpandedStub != null) {
                            int layoutId = musicExpandedStub.getLayoutResource();
                            if (layoutId == 0 || layoutId == R.layout.empty_view_stub) {
                                musicExpandedStub.setLayoutResource(R.layout.music_layout_expanded_view_stub);
                            }
                        }
                    } else {
                        if (musicExpandedStub != null) {
                            musicExpandedStub.setLayoutResource(R.layout.empty_view_stub);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * toggle collapses the timeout panel, and the main panel returns with animation type 3, the
     * same sequence a tap on the timeout panel runs in onClick.
     */
    @Override
    public void collapseTimeout() {
        //reset position
        timeOutExpanded.toggle();

        //show main layout again
        mainLayout.setAnimationType(3);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Releasing a slider always opens its detail panel in place of the main panel, so every
     * brightness or volume drag ends on the expanded view.
     */
    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        if (seekBar != null) {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:
                    //show brightness expanded
                    brightnessExpanded.setVisibility(View.VISIBLE);
                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(View.GONE);
                    break;
                case R.id.seekbar_volume:
                    soundModeExpanded.setVisibility(View.VISIBLE);
                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Hides everything when the brightness detail panel reports that a permission screen is
     * needed.
     */
    @Override
    public void onStartPermissionRequired() {
        hideAll();
    }

    /**
     * This one method satisfies every implemented listener interface that declares
     * onActivityStarted, so any child reporting a launch closes the panel the same way.
     */
    @Override
    public void onActivityStarted() {
        hideAll();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back goes through dismiss, so with a detail panel open it hides everything rather than
        // returning to the main panel.
        boolean result;
        // Only consider the event if it's a 'down' action (ignoring 'move' and 'up' events):
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // If the event is for the 'back' key, cause the whole layout to be hidden:
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();

                // Indicate the event was consumed.
                result = true;
            } else {
                // Allow the event to be passed on.
                result = super.dispatchKeyEvent(event);
            }
        } else {
            // Allow the event to be passed on.
            result = super.dispatchKeyEvent(event);

        }
        return result;
    }

    /**
     * Only exit animations carry this listener, so the end of any of them hides the panel through
     * hideAll.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        hideAll();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Runs on every attach: fades the root in over 400 ms, replays the main entry, re-enables the
     * brightness slider that onProgressChanged disables after a permission request, syncs the
     * sliders and restarts the hide timer.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            //animate root view alpha when attached to window
            animateAlpha = true;

            animate().alpha(1F).setDuration(400).start();

            //set main view visible and show animation
            if (mainLayout != null && mainLayout.getVisibility() == View.GONE) {
                mainLayout.setAnimationType(animationType);
                mainLayout.setVisibility(View.VISIBLE);
            }

            brightnessSeekBar.setEnabled(true);
            refreshState();

            //reset clock to dismiss view again in specified delay time
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);

            // A stale orientation, one not updated by onConfigurationChanged, triggers a rebuild
            // of the layout for the current one.
            if (orientation != getResources().getConfiguration().orientation) {
                inflateLayout();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Each branch ending in break falls through to re-arming the hide timer with hideDelay; the
     * two flash cases return first, one to arm the longer flashHideDelay and one after toggling
     * the flashlight, which leaves the running timer as it was.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.root_layout:
                        // A tap on the background dismisses while the main panel shows; otherwise
                        // it closes whichever detail panels are open and brings the main panel
                        // back, checking each panel in turn.
                        if (mainLayout.getVisibility() == View.VISIBLE) {
                            dismiss();
                        } else {
                            if (timeOutExpanded.getVisibility() == View.VISIBLE) {
                                timeOutExpanded.toggle();
                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(View.VISIBLE);
                            }

                            if (brightnessExpanded.getVisibility() == View.VISIBLE) {
                                // Brightness may have changed in the detail panel, so the main
                                // slider and icon are refreshed before the main panel reappears.
                                updateBrightness();
                                brightnessExpanded.setVisibility(View.GONE);
                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(View.VISIBLE);
                            }

                            if (soundModeExpanded.getVisibility() == View.VISIBLE) {
                                // Same refresh for volume, which may have changed in the sound
                                // mode panel.
                                updateVolume();
                                soundModeExpanded.setVisibility(View.GONE);
                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(View.VISIBLE);
                            }

                            if (flashExpanded.getVisibility() == View.VISIBLE) {
                                flashExpanded.setVisibility(View.GONE);
                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(View.VISIBLE);
                            }

                            if (musicExpandedStub.getVisibility() == View.VISIBLE) {
                                musicExpandedStub.setVisibility(View.GONE);
                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case R.id.layout_timeout_expanded:
                        //reset position
                        timeOutExpanded.toggle();

                        //show main layout again
                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_brightness_expanded:
                        updateBrightness();
                        brightnessExpanded.setVisibility(View.GONE);
                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_sound_mode_expanded:
                        updateVolume();
                        soundModeExpanded.setVisibility(View.GONE);
                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_flash_expanded:
                        flashExpanded.setVisibility(View.GONE);
                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(View.VISIBLE);

                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, flashHideDelay);
                        return;
                    case R.id.layout_music_expanded:
                        musicExpandedStub.setVisibility(View.GONE);
                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.airplane_action:
                        airplaneAction.toggle();
                        // Toggling airplane mode also hides the panel right away.
                        hideAll();
                        break;
                    case R.id.sync_action:
                        syncAction.toggle();
                        break;
                    case R.id.wifi_action:
                        wifiAction.toggle();
                        break;
                    case R.id.bluetooth_action:
                        bluetoothAction.toggle();
                        break;
                    case R.id.action_rotate:
                        // Rotation lock is a system setting, so toggling it needs the
                        // write-settings permission.
                        if (canWriteSettings()) {
                            rotateAction.toggle();
                        } else {
                            startPermissionActivity("EXTRA_SETTINGS_PERMISSION");
                        }
                        break;
                    case R.id.action_silent:
                        // Silent mode needs Do Not Disturb policy access. Without it the panel
                        // hides and the system access screen opens; if starting it throws, for
                        // example when no activity handles the intent, a toast is shown.
                        if (hasNotificationPolicyAccess()) {
                            silentAction.toggle();
                        } else {
                            //dismiss the control center
                            hideAll();

                            try {
                                if (!hasNotificationPolicyAccess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } catch (Throwable t) {
                                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.action_time_out:
                        //expand the expanded layout
                        timeOutExpanded.toggle();
                        // The main panel stays hidden while the timeout panel is open; it returns
                        // through a tap on that panel, a root tap or collapseTimeout.
                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(View.GONE);
                        break;
                    case R.id.action_flash:
                        // When canEnable is false, the camera permission screen opens instead.
                        if (flashAction.canEnable()) {
                            flashAction.toggleFlash();
                            return;
                        } else {
                            startPermissionActivity("EXTRA_CAMERA_PERMISSION");
                        }
                        break;
                    case R.id.action_calculator:
                        // Launching is left to these views; an activity start they report reaches
                        // onActivityStarted, which hides the panel.
                        calculatorAction.toggle();
                        break;
                    case R.id.action_clock:
                        clockAction.toggle();
                        break;
                    case R.id.action_camera:
                        cameraAction.toggle();
                        break;
                }
            }
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // animateAlpha is cleared before inflateLayout so rebuilding for the new orientation keeps
        // the root visible instead of resetting it to transparent; refreshState then fills the new
        // sliders.
        try {
            //don't animate root view alpha after orientation change
            animateAlpha = false;

            //get orientation
            orientation = newConfig.orientation;

            //change layout after change orientation
            inflateLayout();

            refreshState();
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Fades the root over 200 ms and hides mainLayout so the next attach finds it GONE and
        // replays the entry. If anything before it throws, the background is set to transparent
        // instead of cleared; super runs last, outside the try.
        try {
            //fade out root view
            animateAlpha = false;
            animate().alpha(0F).setDuration(200).start();
            //hide main layout
            mainLayout.setVisibility(View.GONE);

            setBackgroundResource(0);
        } catch (Throwable t) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onLongClick(View v) {
        // Always returns true, so a long press is consumed and no click follows; the hide timer is
        // re-armed in every case.
        if (v != null) {
            switch (v.getId()) {
                case R.id.music_control_panel:
                    if (musicExpandedStub != null) {
                        int layoutId = musicExpandedStub.getLayoutResource();
                        // A real layout resource means the expanded music view is enabled; the
                        // first setVisibility(VISIBLE) on a ViewStub inflates it, and the inflated
                        // view is then found by its own id and wired to this view.
                        if ((layoutId != 0 && layoutId != R.layout.empty_view_stub)) {
                            musicExpandedStub.setVisibility(View.VISIBLE);
                            mainLayout.setAnimationType(3);
                            mainLayout.setVisibility(View.GONE);

                            try {
                                MusicLayoutExpanded musicLayoutExpanded = findViewById(R.id.music_layout_expanded_on_view_stub);
                                musicLayoutExpanded.setOnStartActivityListener(this);
                                musicLayoutExpanded.setOnControlMusicListener(this);
                            } catch (Throwable t) {
                            }
                        }
                    }
                    break;
                case R.id.action_flash:
                    try {
                        //only show the flash layout if the device has a camera flash
                        if (context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH)) {
                            flashExpanded.setVisibility(View.VISIBLE);
                            mainLayout.setAnimationType(3);
                            mainLayout.setVisibility(View.GONE);
                        }
                    } catch (Throwable t) {
                    }
                    break;
                case R.id.action_calculator:
                    // These three long presses open the matching settings screen, which needs
                    // FLAG_ACTIVITY_NEW_TASK like the other launches here, and then hide the
                    // panel.
                    Intent calculatorSettings = new Intent(context, ChooseCalculatorSettings.class);
                    calculatorSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(calculatorSettings);
                    hideAll();
                    break;
                case R.id.action_clock:
                    Intent clockSettings = new Intent(context, ChooseClockSettings.class);
                    clockSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(clockSettings);
                    hideAll();
                    break;
                case R.id.action_camera:
                    Intent cameraSettings = new Intent(context, ChooseCameraSettings.class);
                    cameraSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(cameraSettings);
                    hideAll();
                    break;
            }
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touched view still handles the event itself, with its clicks, long
        // clicks and slider drags. This listener only adds a 1.1x press scale over 150 ms, undone
        // on ACTION_UP, and re-arms the hide timer on ACTION_DOWN.
        if (event != null && v != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.airplane_action:
                            connectionsLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                            break;
                        case R.id.sync_action:
                            connectionsLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                            break;
                        case R.id.wifi_action:
                            connectionsLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                            break;
                        case R.id.bluetooth_action:
                            connectionsLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                            break;
                        case R.id.seekbar_brightness:
                            brightnessLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                            break;
                        case R.id.seekbar_volume:
                            volumeLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                            break;
                    }
                    // reset clock to hide again after the delay time
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, hideDelay);
                    break;
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.airplane_action:
                            connectionsLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150);
                            break;
                        case R.id.sync_action:
                            connectionsLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150);
                            break;
                        case R.id.wifi_action:
                            connectionsLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150);
                            break;
                        case R.id.bluetooth_action:
                            connectionsLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150);
                            break;
                        case R.id.seekbar_brightness:
                            brightnessLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150);
                            break;
                        case R.id.seekbar_volume:
                            volumeLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150);
                            break;
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void onViewAdded(View v) {
        super.onViewAdded(v);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Runs when this view or an ancestor changes visibility; becoming visible replays the main
        // panel's entry with animationType.
        super.onVisibilityChanged(changedView, visibility);
        if (mainLayout != null && visibility == View.VISIBLE) {
            //set main view visible and show animation
            mainLayout.setAnimationType(animationType);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set a custom listener for back key on control view
     *
     * @param backKeyListener listener
     */
    public void setOnBackKeyPressListener(BackKeyListener backKeyListener) {
        // hideAll calls this listener on every hide path, not only for the back key.
        this.backKeyListener = backKeyListener;
    }

    /**
     * listener for back key action
     */
    public interface BackKeyListener {
        /**
         * Called from hideAll after the timer is cancelled and the detail panels are collapsed.
         */
        void onBackKeyPressed();
    }
}
