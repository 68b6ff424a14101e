package com.renlatro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renlatro.controlcenter.iphonex.R;

import unnamed.ControlCenterView;
import unnamed.PrefsProvider;

/**
 * Keeps a handle, a plain coloured bar, on the screen edge set by "position" (0 left, 1 right,
 * 2 bottom) and opens the control center when it is touched. The handle follows "position",
 * "size" (length in dp) and "color"; the control center's backdrop follows "preference_background"
 * ("1" transparent, "2" dim, "3" a blurred copy of the screen once ProjectionActivity has handed
 * over the capture grant); "show_notification" keeps the service in the foreground.
 */
public class ControlCenterService extends Service implements View.OnTouchListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The same id in every startForeground call, so one notification is kept.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Also names the virtual display.
     */
    private static final String CHANNEL_ID = "control_center";
    /**
     * In dp; converted to pixels in handleParams.
     */
    private static final int HANDLE_THICKNESS = 10;
    /** Each side of the captured screen is divided by this twice; the stretched copy looks blurred. */
    private static final int BLUR_SCALE = 6;

    private SharedPreferences preferences;
    private WindowManager windowManager;
    private View handle;
    private ControlCenterView controlView;
    private MediaProjection projection;
    private ImageReader imageReader;
    private Bitmap screenCopy;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PrefsProvider.getPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        handle = new View(this);
        handle.setOnTouchListener(this);
        // This default must match HandleSettingsActivity's.
        handle.setBackgroundColor(preferences.getInt("color", 0xCC9E9E9E));
        // Added straight away; MainActivity starts the service only once overlays are allowed.
        windowManager.addView(handle, handleParams());
        updateForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only starts from ProjectionActivity carry the grant; other starts just keep the service
        // running.
        if (intent != null && intent.hasExtra("projection_data")) {
            startCapture(intent.getIntExtra("projection_result_code", 0),
                    intent.getParcelableExtra("projection_data"));
        }
        // After the system kills the service it recreates it with a null intent, hence the null
        // check above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        windowManager.removeView(handle);
        // Removed only when attached, as WindowManager throws for a view it does not hold.
        if (controlView != null && controlView.getParent() != null) {
            windowManager.removeView(controlView);
        }
        if (projection != null) {
            // Also triggers the onStop callback registered in startCapture.
            projection.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap and the start of a swipe both begin with a down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Opens on the down event; returning true keeps the rest of the gesture on the handle.
            openControlCenter();
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("position".equals(key) || "size".equals(key)) {
            windowManager.updateViewLayout(handle, handleParams());
        } else if ("color".equals(key)) {
            handle.setBackgroundColor(preferences.getInt("color", 0xCC9E9E9E));
        } else if ("show_notification".equals(key)) {
            updateForeground();
        }
    }

    /**
     * The control center is made once and added again on each opening; it removes itself through
     * its back key listener and follows "position" by itself.
     */
    private void openControlCenter() {
        if (controlView == null) {
            controlView = new ControlCenterView(this, preferences.getInt("position", 2));
            controlView.setOnBackKeyPressListener(new ControlCenterView.BackKeyListener() {
                @Override
                public void onBackKeyPressed() {
                    if (controlView.getParent() != null) {
                        windowManager.removeView(controlView);
                    }
                }
            });
        }
        // Already showing: a second touch must not add the view twice.
        if (controlView.getParent() != null) {
            return;
        }
        // Picked on each opening, so a changed "preference_background" applies next time and a
        // blurred copy is taken fresh.
        controlView.setBackground(background());
        // Focusable, so the back key reaches the view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        windowManager.addView(controlView, params);
    }

    @SuppressWarnings("deprecation")
    private Drawable background() {
        // Stored as a string; any value other than "1" or "3" gives the dim backdrop.
        switch (preferences.getString("preference_background", "2")) {
            case "1":
                return new ColorDrawable(Color.TRANSPARENT);
            case "3":
                // Without a frame, case "3" falls through to the dim default.
                Bitmap blurred = captureScreen();
                if (blurred != null) {
                    return new BitmapDrawable(getResources(), blurred);
                }
                // dim until the capture grant arrives
            default:
                return new ColorDrawable(getResources().getColor(R.color.control_background_dim));
        }
    }

    private WindowManager.LayoutParams handleParams() {
        int position = preferences.getInt("position", 2);
        float density = getResources().getDisplayMetrics().density;
        // 120 dp at density 2.0 gives 240 px, and HANDLE_THICKNESS gives 20 px; the cast
        // truncates.
        int length = (int) (preferences.getInt("size", 120) * density);
        int thickness = (int) (HANDLE_THICKNESS * density);
        // Along the bottom the handle is wide and thin; on a side it is tall and thin.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                position == 2 ? length : thickness, position == 2 ? thickness : length, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (position == 0) {
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if (position == 1) {
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        return params;
    }

    @SuppressWarnings("deprecation")
    private static int overlayType() {
        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * In the foreground while "show_notification" is on, and while the screen capture runs.
     */
    private void updateForeground() {
        if (preferences.getBoolean("show_notification", false) || projection != null) {
            startForeground(NOTIFICATION_ID, notification());
        } else {
            // true also removes the notification.
            stopForeground(true);
        }
    }

    @SuppressWarnings("deprecation")
    private Notification notification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Runs on every build; creating a channel that exists again is allowed. IMPORTANCE_MIN
            // keeps it quiet.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_menu_manage)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.control_notification_text))
                .setOngoing(true)
                .build();
    }

    /**
     * Mirrors the screen into a small image reader for as long as the grant holds.
     */
    private void startCapture(int resultCode, Intent data) {
        // The system hands a projection only to a service already in the foreground.
        startForeground(NOTIFICATION_ID, notification());
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // resultCode and data are the consent result forwarded by ProjectionActivity.
        projection = manager.getMediaProjection(resultCode, data);
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // Cleared so captureScreen returns null and the backdrop falls back to dim; the
                // foreground drops unless "show_notification" is on.
                projection = null;
                imageReader = null;
                screenCopy = null;
                updateForeground();
            }
        }, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A 1080 x 2340 screen gives a 180 x 390 reader.
        int width = metrics.widthPixels / BLUR_SCALE;
        int height = metrics.heightPixels / BLUR_SCALE;
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The density is divided too, so content lays out as on the real screen; AUTO_MIRROR shows
        // the main display.
        projection.createVirtualDisplay(CHANNEL_ID, width, height, metrics.densityDpi / BLUR_SCALE,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    /**
     * The latest frame, scaled down once more; the previous copy while the screen has not
     * changed, null without a grant.
     */
    private Bitmap captureScreen() {
        Image image = imageReader == null ? null : imageReader.acquireLatestImage();
        if (image != null) {
            Image.Plane plane = image.getPlanes()[0];
            // Width from the row stride, since rows may be padded: a 768-byte stride at 4 bytes
            // per pixel gives 192 px for a 180 px frame.
            Bitmap frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(),
                    image.getHeight(), Bitmap.Config.ARGB_8888);
            frame.copyPixelsFromBuffer(plane.getBuffer());
            // Closed right after copying, so the reader can hand out its buffer again.
            image.close();
            // Second division: 192 x 390 becomes 32 x 65, which looks blurred when stretched over
            // the window.
            screenCopy = Bitmap.createScaledBitmap(frame, frame.getWidth() / BLUR_SCALE,
                    frame.getHeight() / BLUR_SCALE, true);
        }
        // Null until the first frame arrives or after the capture stops.
        return screenCopy;
    }
}
