/*
 * Drives the control center service and its overlay windows in Robolectric. Windows are read from
 * the shadow window manager, where the handle is the first one added and the open control center
 * the last. The touch helpers build MotionEvents by hand and push them through dispatchTouchEvent.
 * idle advances the main-looper clock so animations, delayed closes and time-outs run. The service
 * controller is kept in a field, so open starts the service once per test and later only taps the
 * handle again. Preferences, system settings and app-ops modes are changed directly to steer what
 * the service and the view show.
 */
package com.renlatro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renlatro.activity.RequestPermissionActivity;
import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.ConstraintLayoutClickAnimation;
import com.renlatro.customui.ImageViewClickAnimation;
import com.renlatro.customui.RelativeLayoutClickAnimation;
import com.renlatro.receiver.BootReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.ControlCenterView;
import unnamed.PrefsProvider;

/**
 * The handle service and the control center it opens, driven through the overlay windows as the
 * app adds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterOverlayTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Null until the first open, or until a test builds the service itself. open then reuses it,
     * so the service is never created twice in one test.
     */
    private ServiceController<ControlCenterService> service;

    @Before
    public void setUp() {
        // Fetched per test because Robolectric gives each test a fresh application.
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsProvider.getPreferences(app);
    }

    private List<View> windows() {
        // Lists windows added through the application's window manager, which is where the
        // service's overlays are found.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward and runs every task that falls due in that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        // metaState is 0. Events are dispatched straight to the view, not through any window input
        // path.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** A press moving from one point to another in 100 ms, in the view's coordinates. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Five moves 20 ms apart land on even fifths of the path, then the up comes at 100 ms. For
        // example, a drag from y 0 to 400 moves through 80, 160, 240, 320 and 400.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x1, y1, down, down);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, down, down + 20 * i);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2, down, down + 100);
    }

    /** A drag on the screen from a point near the target's top left corner. */
    private static void swipe(View target, float dx, float dy) {
        int[] at = new int[2];
        // The target's position in its window is offset by 5, so the touch lands inside it. It is
        // sent to the root view, so the whole window's touch handling sees it as it would a
        // finger.
        target.getLocationInWindow(at);
        drag(target.getRootView(), at[0] + 5, at[1] + 5, at[0] + 5 + dx, at[1] + 5 + dy);
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down, down + 50);
        // Idling 100 ms lets click handling that was posted after the up run.
        idle(100);
    }

    /** Starts the service and taps its handle; returns the control center, not yet drawn. */
    private ControlCenterView open() {
        if (service == null) {
            service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        }
        long down = SystemClock.uptimeMillis();
        // Index 0 is the handle, and (5, 5) lies inside it in every tested position.
        touch(windows().get(0), MotionEvent.ACTION_DOWN, 5, 5, down, down);
        touch(windows().get(0), MotionEvent.ACTION_UP, 5, 5, down, down + 50);
        // On later openings the same view object is added again, which is why tests can compare
        // open() with an earlier result.
        View view = windows().get(windows().size() - 1);
        assertTrue(view instanceof ControlCenterView);
        return (ControlCenterView) view;
    }

    private static void back(View view) {
        // Only a down event is sent, so the view must act on the down alone.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The shift (x, y) halfway through the animation the view has just been given,
     * worked out on sizes of the test's own; the animation is then put back to start afresh.
     */
    private static float[] halfway(View view) {
        Animation animation = view.getAnimation();
        // A 100 by 100 object in a 1000 by 1000 parent gives relative translations a size in
        // pixels. The tests check only the sign of the result.
        animation.initialize(100, 100, 1000, 1000);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        // With a start time of 0, half the duration gives an interpolation fraction of 0.5.
        animation.getTransformation(animation.getDuration() / 2, transformation);
        // Resetting and starting on the first frame lets the view still play the animation from
        // its beginning when it is next drawn.
        animation.reset();
        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_X and MTRANS_Y are the translation entries of the 3 by 3 matrix.
        return new float[] {values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    private int dp(int dp) {
        // The product is truncated, so at density 1.5, dp(10) is 15 and dp(1) is 1.
        return (int) (dp * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void bootStartsTheServiceUnlessSwitchedOff() {
        // No switchEnable value is stored yet, and that counts as enabled.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ControlCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("switchEnable", false).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void handleFollowsItsSettingsAndOpensTheControlCenter() {
        // Position 1 puts the handle on the right edge, centred vertically. It is 10 dp thick, and
        // its length is the size value in dp.
        prefs.edit().putInt("position", 1).putInt("size", 100).putInt("color", Color.RED).putBoolean("show_notification", true).commit();
        service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        View handle = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, params.gravity);
        assertEquals(dp(10), params.width);
        assertEquals(dp(100), params.height);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(Color.RED, ((ColorDrawable) handle.getBackground()).getColor());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // These values change while the service runs. The same handle view must pick them up, so
        // its layout params are read again rather than reused.
        prefs.edit().putInt("position", 2).putInt("color", Color.GREEN).putBoolean("show_notification", false).commit();
        params = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(dp(100), params.width);
        assertEquals(Color.GREEN, ((ColorDrawable) handle.getBackground()).getColor());
        // Turning show_notification off must take the service out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        ControlCenterView view = open();
        params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        // The control center must be focusable, unlike the handle, so that it receives the back
        // key.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // No background preference is stored, and the test expects the dim colour in that case.
        assertEquals(app.getColor(R.color.control_background_dim), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void backgroundIsTransparentOrDimWithoutCaptureGrant() {
        // Value "1" gives a fully transparent backdrop.
        prefs.edit().putString("preference_background", "1").commit();
        ControlCenterView view = open();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
        back(view);
        idle(1000);

        // Value "3" needs a screen capture grant, which this test never gives, so the dim colour
        // is expected instead.
        prefs.edit().putString("preference_background", "3").commit();
        assertEquals(view, open());
        assertEquals(app.getColor(R.color.control_background_dim), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void opensWithEntryAnimationAndClosesThroughExitAnimation() {
        // Position 0 puts the handle on the left, and the panel is expected to slide in from that
        // side, so its horizontal shift halfway is negative.
        prefs.edit().putInt("position", 0).commit();
        ControlCenterView view = open();
        View main = view.findViewById(R.id.main_layout_control);
        assertTrue(halfway(main)[0] < 0);
        idle(1000);

        // Back starts the exit animation, and the window stays until it ends. One more second then
        // lets the removal happen.
        back(view);
        assertTrue(halfway(main)[0] < 0 && windows().contains(view));
        idle(1000);
        assertFalse(windows().contains(view));
    }

    @Test
    public void eachDismissPathClosesTheControlCenter() {
        // There are six ways to close: a downward swipe on the panel, a rightward swipe on the
        // connections tile, and a tap on the backdrop corner. The others are 61 s with no touches,
        // a screen-off broadcast, and a close-system-dialogs broadcast with reason homekey.
        Runnable[] paths = {
            () -> {
                // Index 1 is the control center, because the handle holds index 0 and one overlay
                // is open.
                View main = windows().get(1).findViewById(R.id.main_layout_control);
                swipe(main, 0, 400);
                // A downward swipe must make the panel leave downwards, with a positive vertical
                // shift.
                assertTrue(halfway(main)[1] > 0);
            },
            () -> {
                View main = windows().get(1).findViewById(R.id.main_layout_control);
                swipe(windows().get(1).findViewById(R.id.connections_control_layout), 400, 0);
                assertTrue(halfway(main)[0] > 0);
            },
            () -> tap(windows().get(1), 2, 2),
            () -> idle(61000),
            () -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)),
            () -> app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")),
        };
        // Each path opens afresh, waits for the entry animation, and waits again for the exit
        // before checking removal.
        for (Runnable path : paths) {
            ControlCenterView view = open();
            idle(1000);
            path.run();
            idle(1000);
            assertFalse(windows().contains(view));
        }
    }

    @Test
    public void expandedPanelClosesFirstOnBackdropTapAndAtOnceOnDismiss() {
        ControlCenterView view = open();
        idle(1000);
        View main = view.findViewById(R.id.main_layout_control);
        View expanded = view.findViewById(R.id.layout_brightness_expanded);
        View slider = view.findViewById(R.id.seekbar_brightness);
        // Dragging from the bottom of the small slider to its top opens the brightness panel in
        // place of the main panel.
        drag(slider, 5, slider.getHeight(), 5, 0);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.GONE, main.getVisibility());

        // With a panel expanded, a backdrop tap only collapses it, and the window stays.
        tap(view, 2, 2);
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
        assertTrue(windows().contains(view));

        idle(1000);
        drag(slider, 5, slider.getHeight(), 5, 0);
        // Back with a panel expanded removes the window at once, with no exit wait, and the panel
        // is collapsed for the next opening.
        back(view);
        assertFalse(windows().contains(view));
        assertEquals(View.GONE, expanded.getVisibility());
    }

    @Test
    public void slidersSetBrightnessAndVolumeAndOpenTheirPanels() {
        ControlCenterView view = open();
        idle(1000);
        SeekBar brightness = view.findViewById(R.id.seekbar_brightness);
        // The drag goes from the bottom edge to three quarters of the height. Whatever progress
        // results must be written to the system brightness setting.
        drag(brightness, 5, brightness.getHeight() - 1, 5, brightness.getHeight() * 3 / 4);
        assertEquals(brightness.getProgress(), Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(R.drawable.ic_brightness_1, shadowOf(((ImageView) view.findViewById(R.id.icon_brightness)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_brightness_expanded).getVisibility());

        // The brightness panel is collapsed first so the volume slider is back in view.
        tap(view, 2, 2);
        SeekBar volume = view.findViewById(R.id.seekbar_volume);
        // A drag from the middle to the top must set the music stream to its maximum.
        drag(volume, 5, volume.getHeight() / 2, 5, 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume, shadowOf(((ImageView) view.findViewById(R.id.icon_volume)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_sound_mode_expanded).getVisibility());
    }

    @Test
    public void brightnessSliderWithoutWritePermissionOpensThePermissionScreen() {
        // MODE_ERRORED withdraws the write-settings grant, so the app may no longer change system
        // brightness.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ControlCenterView view = open();
        idle(1000);
        int[] at = new int[2];
        view.findViewById(R.id.seekbar_brightness).getLocationInWindow(at);
        // A quick tap through the window: the release comes before the removal cancels the touch.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, down, down);
        touch(view, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, down, down + 50);
        // Exactly one permission request is expected for the whole tap.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("EXTRA_SETTINGS_PERMISSION", started.getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The control center closes so that the permission screen is not hidden behind it.
        assertFalse(windows().contains(view));

        // The touch opened no panel: the next opening shows the main panel alone, its slider working.
        idle(1000);
        assertEquals(view, open());
        idle(1000);
        assertEquals(View.VISIBLE, view.findViewById(R.id.main_layout_control).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_brightness_expanded).getVisibility());
        assertTrue(view.findViewById(R.id.seekbar_brightness).isEnabled());
    }

    @Test
    public void brightnessPanelFollowsAutomaticBrightnessTurnedOffByTheSmallSlider() {
        // Automatic brightness is on before the control center opens.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ControlCenterView view = open();
        idle(1000);
        SeekBar brightness = view.findViewById(R.id.seekbar_brightness);
        // A drag with no movement at the bottom of the small slider turns automatic brightness off
        // and opens the panel.
        drag(brightness, 5, brightness.getHeight() - 1, 5, brightness.getHeight() - 1);
        idle(1000);
        SeekBar expanded = view.findViewById(R.id.seekbar_brightness_expanded);
        assertTrue(expanded.isEnabled());
        // The dimmed auto button, at about 0.3 alpha, shows automatic brightness is off in the
        // panel, with its slider usable.
        assertEquals(0.3f, view.findViewById(R.id.auto_brightness_expanded).getAlpha(), 0.01f);
        drag(expanded, 5, expanded.getHeight() - 1, 5, 0);
        // Dragging to the top of the panel's slider must store 255 as the brightness.
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_brightness_expanded).getVisibility());

        // With the grant taken back, a drag asks for it once.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A drag produces several moves, but only one permission screen must start.
        drag(expanded, 5, 0, 5, expanded.getHeight() - 1);
        assertEquals(RequestPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void viewsListenedToOnlyForSwipesSeeTheWholeFling() {
        // Collects the value each swipe listener reports. The rightward drag must give 1 from each
        // of the three views.
        List<Integer> swipes = new ArrayList<>();
        ImageViewClickAnimation image = new ImageViewClickAnimation(app);
        image.setOnSwipeListener(swipes::add);
        RelativeLayoutClickAnimation layout = new RelativeLayoutClickAnimation(app);
        layout.setOnSwipeListener(swipes::add);
        ConstraintLayoutClickAnimation group = new ConstraintLayoutClickAnimation(app, null);
        group.setOnSwipeListener(swipes::add);
        for (View view : new View[] {image, layout, group}) {
            FrameLayout parent = new FrameLayout(app);
            // Each view gets its own 400 by 400 parent, laid out so the drag's coordinates map
            // onto it.
            parent.addView(view, 400, 400);
            parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 400, 400);
            // The drag crosses 380 px to the right in 100 ms, sent through the parent as a real
            // touch would be.
            drag(parent, 10, 10, 390, 10);
        }
        assertEquals(Arrays.asList(1, 1, 1), swipes);
    }

    @Test
    public void volumeIsScaledToTheSliderRange() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
        ControlCenterView view = open();
        idle(1000);
        SeekBar volume = view.findViewById(R.id.seekbar_volume);
        // The progress is scaled with integer division. If max were 15, 255 / 15 is 17, 15 / 3 is
        // 5, and the progress would be 85.
        assertEquals(max / 3 * (255 / max), volume.getProgress());

        // A drag with no movement at mid-height sets the volume from the progress. For example,
        // progress 128 with a max of 15 gives 15 * 128 / 255 = 7.
        drag(volume, 5, volume.getHeight() / 2, 5, volume.getHeight() / 2);
        assertEquals(max * volume.getProgress() / 255, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timeOutTileExpandsItsPanelAndCollapsesIt() {
        ControlCenterView view = open();
        idle(1000);
        View main = view.findViewById(R.id.main_layout_control);
        View expanded = view.findViewById(R.id.layout_timeout_expanded);
        // The tile is clicked directly, not by touch, so the expand logic is checked apart from
        // touch handling.
        view.findViewById(R.id.action_time_out).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.GONE, main.getVisibility());

        tap(view, 2, 2);
        idle(1000);
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void settingChangesReachTheOpenControlCenter() {
        ControlCenterView view = open();
        idle(1000);
        // The handle moves to the right while the control center is open. The exit animation must
        // then leave to the right, with a positive horizontal shift.
        prefs.edit().putInt("position", 1).commit();
        back(view);
        assertTrue(halfway(view.findViewById(R.id.main_layout_control))[0] > 0);

        // Notification access is granted first, so turning on the expanded music panel is allowed.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
        prefs.edit().putBoolean("music_layout_expand", true).commit();
        // The stub is not yet inflated. Its layout resource switching to the expanded one shows
        // that the open view followed the preference.
        assertEquals(R.layout.music_layout_expanded_view_stub, ((ViewStub) view.findViewById(R.id.layout_music_expanded)).getLayoutResource());
    }
}
