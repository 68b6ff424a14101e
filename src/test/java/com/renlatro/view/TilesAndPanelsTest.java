/*
 * Robolectric tests that drive the control center the way a user does. open() builds
 * ControlCenterService once per test, touches the first window it added, and takes the newest
 * window as the ControlCenterView. Each test fakes system state through shadows: app ops,
 * permissions, camera, media sessions and preferences. It then clicks views by id and idles the
 * main looper so that posted work runs. Finally it checks system settings, view alpha or
 * visibility, or the next started activity. A launch removes the view from its window, so tests
 * call open() again before each further click.
 */
package com.renlatro.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatro.activity.RequestPermissionActivity;
import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.service.ControlCenterService;
import com.renlatro.service.NotificationListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.ControlCenterView;
import unnamed.PrefsProvider;

/**
 * Tiles and panels of the control center, used as a user would: the service opens the control
 * center from its handle, and each job is a click or long click there.
 */
@RunWith(RobolectricTestRunner.class)
public class TilesAndPanelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * Set on the first open(); it records every window the service adds, in the order they were
     * added.
     */
    private ShadowWindowManagerImpl windows;
    /**
     * Cached so that later open() calls in the same test reuse one service. JUnit creates a new
     * instance for each test, so every test starts without one.
     */
    private View handle;
    private ControlCenterView view;

    /** Touches the service's handle, which opens the control center */
    private void open() {
        // Right after the service's create(), the last window added is taken as the handle.
        if (handle == null) {
            ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().get();
            windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
            handle = last();
        }
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (5, 5) is enough to open the control center; no ACTION_UP is sent.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Posted work has to run before the control-center window exists. Otherwise the cast below
        // would fail on the handle.
        idle();
        view = (ControlCenterView) last();
    }

    private View last() {
        List<View> views = windows.getViews();
        // Throws on an empty list, so it needs at least one added window.
        return views.get(views.size() - 1);
    }

    private static void idle() {
        // Moves the paused main looper's clock ahead two seconds and runs every task due by then,
        // including delayed posts and animation steps.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private View find(int id) {
        // Searches only the view taken by the latest open(), so it must not be called before
        // open().
        return view.findViewById(id);
    }

    private float alpha(int id) {
        return find(id).getAlpha();
    }

    private int shown(int id) {
        return find(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void click(int id) {
        find(id).performClick();
        // Idling after each click lets handlers that post their work finish before the test
        // asserts.
        idle();
    }

    private void longClick(int id) {
        find(id).performLongClick();
        idle();
    }

    /** The next activity started, checked to name each part */
    private Intent started(String... parts) {
        // Each call takes the next activity off the recorded queue. A missing launch returns null,
        // and intent.toString() then throws, which fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        for (String part : parts) {
            // Matching is done on substrings of Intent.toString(), so a part can be an action, a
            // category, a class name or text like "act=...".
            assertTrue(intent.toString(), intent.toString().contains(part));
        }
        return intent;
    }

    private int system(String key) {
        // The -1 default tells an unwritten setting apart from a real 0 or 1.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    private void grantWriteSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this uid and package. MODE_ALLOWED lets tiles write
        // system settings, and MODE_ERRORED makes them ask for the grant instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private void put(String key, String value) {
        // commit() writes synchronously, so a preference listener in the view has run before the
        // next line.
        PrefsProvider.getPreferences(app).edit().putString(key, value).commit();
    }

    /** Installs an app with a launcher activity */
    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // With an ACTION_MAIN/CATEGORY_LAUNCHER filter on pkg/pkg.Main, a launch-intent lookup for
        // pkg resolves to this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void connectionTilesSwitchAndAirplaneOpensItsSettings() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // The starting states are recorded so the checks hold whether the shadows begin on or off.
        boolean wifiOn = wifi.isWifiEnabled();
        boolean syncOn = ContentResolver.getMasterSyncAutomatically();
        open();

        click(R.id.wifi_action);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        // Alpha 1 marks on and 0.3 marks off. For example, if wifiOn was true, the click turns it
        // off and the expected alpha is 0.3.
        assertEquals(wifiOn ? 0.3f : 1f, alpha(R.id.wifi_action), 0.01f);
        click(R.id.bluetooth_action);
        // One click must leave Bluetooth enabled, so this test relies on the shadow adapter
        // starting disabled.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1f, alpha(R.id.bluetooth_action), 0.01f);
        click(R.id.sync_action);
        assertEquals(!syncOn, ContentResolver.getMasterSyncAutomatically());
        assertEquals(syncOn ? 0.3f : 1f, alpha(R.id.sync_action), 0.01f);

        // The airplane tile does not switch the mode itself; it opens airplane settings and closes
        // the control center.
        click(R.id.airplane_action);
        started(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void rotationLockAndSilentSwitchWithTheirGrants() {
        grantWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        open();

        click(R.id.action_rotate);
        // A value of 0 means auto-rotation is off, and alpha 1 marks the lock tile as active.
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(1f, alpha(R.id.action_rotate), 0.01f);
        // Silent mode needs notification policy access, which is granted above.
        click(R.id.action_silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void tilesWithoutTheirGrantAskForIt() {
        grantWriteSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open();
        click(R.id.action_rotate);
        // These action strings are the ones RequestPermissionActivity reads, as the last test
        // shows.
        started("RequestPermissionActivity", "act=EXTRA_SETTINGS_PERMISSION");
        open();
        click(R.id.action_flash);
        started("RequestPermissionActivity", "act=EXTRA_CAMERA_PERMISSION");
        open();
        click(R.id.action_silent);
        started(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

        // With checkActivities on, a launch that nothing resolves throws. The tile then shows a
        // toast instead of crashing.
        shadowOf(app).checkActivities(true); // no app answers the policy screen
        open();
        click(R.id.action_silent);
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashSwitchesTheTorchAndLongClickOpensTheLargeSwitch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The torch needs three things: the camera permission, a camera "0" reporting a flash, and
        // the camera-flash system feature.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = app.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", characteristics);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        open();

        click(R.id.action_flash);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // The icon is identified by the resource id it was created from.
        assertEquals(R.drawable.action_flash_on, shadowOf(((ImageView) find(R.id.action_flash)).getDrawable()).getCreatedFromResId());

        longClick(R.id.action_flash);
        assertEquals(View.VISIBLE, shown(R.id.layout_flash_expanded));
        // The switch in the expanded layout controls the same torch, so one click turns it back
        // off.
        click(R.id.flash_switch_expanded);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void launchTilesStartTheirAppsAndLongClickOpensTheChoosers() {
        // With checkActivities off, Robolectric records any started intent even if nothing
        // resolves it, so the default intents appear. The clock tile goes straight to its chooser.
        open();
        click(R.id.action_calculator);
        started(Intent.ACTION_MAIN, "android.intent.category.APP_CALCULATOR");
        open();
        click(R.id.action_camera);
        started("android.media.action.STILL_IMAGE_CAMERA");
        open();
        click(R.id.action_clock);
        started("ChooseClockSettings");

        int[] tiles = {R.id.action_calculator, R.id.action_camera, R.id.action_clock};
        String[] choosers = {"ChooseCalculatorSettings", "ChooseCameraSettings", "ChooseClockSettings"};
        for (int i = 0; i < tiles.length; i++) {
            open();
            longClick(tiles[i]);
            started(choosers[i]);
        }
    }

    @Test
    public void launchFallsBackToTheSavedAppThenToTheChooser() {
        // Now the default calculator and camera intents do not resolve, so those tiles fall back
        // to their choosers.
        shadowOf(app).checkActivities(true);
        open();
        click(R.id.action_calculator);
        started("ChooseCalculatorSettings");
        open();
        click(R.id.action_camera);
        started("ChooseCameraSettings");

        String[] keys = {"calculator_application", "camera_application", "clock_application"};
        int[] tiles = {R.id.action_calculator, R.id.action_camera, R.id.action_clock};
        for (int i = 0; i < tiles.length; i++) {
            install("com.example.app" + i);
            // The package saved under the tile's key is launched once it is installed; the clock
            // tile follows the same path.
            put(keys[i], "com.example.app" + i);
            open();
            click(tiles[i]);
            started("com.example.app" + i);
        }
    }

    @Test
    public void customSlotShowsAndStartsItsApp() {
        install("com.example.app");
        put("custom_action_2", "com.example.app");
        open();
        // Slot 2 appears only because its key names an installed app.
        assertEquals(View.VISIBLE, shown(R.id.action_custom_2));
        click(R.id.action_custom_2);
        started("com.example.app");
        open();
        longClick(R.id.action_custom_2);
        // The chooser is told which slot it edits. A result of 0 would mean the extra is absent.
        assertEquals(2, started("ChooseCustomActionSettings").getIntExtra("extra_custom_action", 0));

        // Held and let go on a screen that stays: the chooser opens, and the app does not start too.
        CustomActionView2 slot = new CustomActionView2(app);
        Robolectric.setupActivity(Activity.class).setContentView(slot);
        long down = SystemClock.uptimeMillis();
        slot.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling two seconds between DOWN and UP passes the long-press timeout, so the long press
        // fires before the UP arrives.
        idle();
        slot.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        started("ChooseCustomActionSettings");
        // The UP must not also count as a click, so no second activity may be queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyCustomSlotsAreInvisibleBesideASetOneElseGone() {
        open();
        install("com.example.app");
        put("custom_action_3", "com.example.app");
        // No idle is needed here, because the view reacts to the committed preference at once.
        // Empty slots stay INVISIBLE and keep their place in the row while another slot is set.
        assertEquals(View.INVISIBLE, shown(R.id.action_custom_1));
        assertEquals(View.VISIBLE, shown(R.id.action_custom_3));
        put("custom_action_3", "");
        // An empty value counts as unset; with no slot set, every slot collapses to GONE.
        assertEquals(View.GONE, shown(R.id.action_custom_1));
        assertEquals(View.GONE, shown(R.id.action_custom_3));
    }

    /** Presses a slider at a height (0 top, 1 bottom) and lets go */
    private void slide(int id, float y) {
        View slider = find(id);
        long now = SystemClock.uptimeMillis();
        // y scales the slider's height, so 0.5 presses its middle.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, slider.getHeight() * y, 0));
        // Only 50 ms separate DOWN and UP, so the press is a tap rather than a long press.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, slider.getHeight() * y, 0));
        idle();
    }

    @Test
    public void brightnessSoundAndTimeOutPanels() {
        grantWriteSettings(AppOpsManager.MODE_ALLOWED);
        open();
        // The tap on the small slider opens its expanded panel, whose auto switch and slider the
        // next lines use.
        slide(R.id.seekbar_brightness, 0.5f);
        click(R.id.auto_brightness_expanded);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Automatic brightness disables the manual slider, and the second click turns it back on.
        assertFalse(find(R.id.seekbar_brightness_expanded).isEnabled());
        click(R.id.auto_brightness_expanded);
        assertTrue(find(R.id.seekbar_brightness_expanded).isEnabled());
        // A click on the root view leaves the expanded panel, so the small volume slider can be
        // reached again.
        view.performClick();

        slide(R.id.seekbar_volume, 0.5f);
        // Pressing the top of the expanded slider (y = 0) sets the music stream to its maximum.
        slide(R.id.seekbar_volume_expanded, 0f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.ringer_vibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(find(R.id.ringer_vibrate).isSelected());
        view.performClick();

        click(R.id.action_time_out);
        assertEquals(View.VISIBLE, shown(R.id.layout_timeout_expanded));
        ((ScreenTimeOutLayout) find(R.id.screen_timeout_layout)).getChildAt(3).performClick();
        idle();
        assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(View.GONE, shown(R.id.layout_timeout_expanded));
        assertEquals(View.VISIBLE, shown(R.id.main_layout_control));
    }

    private static MediaMetadata track(String title) {
        // Only the title varies between tracks; the fixed artist is checked once the panel
        // expands.
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").build();
    }

    @Test
    public void musicPanelSendsKeysOpensThePlayerAndExpandsWithTheSession() {
        install("com.example.player");
        // The music player is saved as JSON holding its app name and package, and the package is
        // launched later.
        put("music_player", "{\"app\":\"Player\",\"package\":\"com.example.player\"}");
        PrefsProvider.getPreferences(app).edit().putBoolean("music_layout_expand", true).commit();
        // Listing NotificationListener as an enabled listener lets the app read the controller
        // added to the session manager below.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        MediaController controller = new MediaController(app, new MediaSession(app, "test").getSessionToken());
        shadowOf(controller).setMetadata(track("Song"));
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        open();

        click(R.id.music_previous);
        click(R.id.music_play_pause);
        click(R.id.music_next);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        // Each of the three buttons sends a down and an up key, giving six events. That puts
        // previous at index 0, play/pause at 2 and next's up at 5.
        assertEquals(6, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(2).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(5).getKeyCode());

        longClick(R.id.music_control_panel);
        // The expand preference set above lets a long click show the expanded music layout, filled
        // from the controller's metadata.
        assertTrue(find(R.id.music_layout_expanded_on_view_stub).isShown());
        assertEquals("Song", text(R.id.music_title));
        assertEquals("Singer", text(R.id.music_artist));
        // Firing the controller's metadata callback should update the shown title without
        // reopening the panel.
        shadowOf(controller).executeOnMetadataChanged(track("Next song"));
        idle();
        assertEquals("Next song", text(R.id.music_title));

        view.performClick();
        // A short click on the panel starts the saved player and closes the control center.
        click(R.id.music_control_panel);
        started("com.example.player");
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void requestPermissionActivityAsksThenFinishes() {
        RequestPermissionActivity settings = Robolectric.buildActivity(RequestPermissionActivity.class,
                new Intent("EXTRA_SETTINGS_PERMISSION")).setup().get();
        // The settings request opens the write-settings screen for this package and finishes at
        // once.
        assertEquals("package:" + app.getPackageName(), started(Settings.ACTION_MANAGE_WRITE_SETTINGS).getDataString());
        assertTrue(settings.isFinishing());

        RequestPermissionActivity camera = Robolectric.buildActivity(RequestPermissionActivity.class,
                new Intent("EXTRA_CAMERA_PERMISSION")).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // The camera request waits for the runtime-permission result. Any result, even empty
        // arrays with request code 1, then finishes the activity.
        assertFalse(camera.isFinishing());
        camera.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(camera.isFinishing());
    }
}
