/*
 * Drives the app through Robolectric from the splash screen to the opened control center and
 * writes a PNG at each step. The single test feeds each stage into the next. The splash's started
 * intent builds the main activity, and the main activity's started-service intent builds the
 * service. The overlay windows that the service adds are then read back from the shadow window
 * manager. The save helper renders any view to a bitmap and lays it out first when it has no size
 * yet.
 */
package com.renlatro.controlcenter.iphonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renlatro.intro.SplashActivity;
import com.renlatro.service.ControlCenterService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in Robolectric, its host here, as a user would: the splash screen, the main
 * screen, the control center service with its handle, and the control center opened from the
 * handle. Saves a PNG of each screen under target/screens. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Overlay permission is granted before anything starts. Without it, the main screen starts
        // no service, and the service intent read further down would be null.
        ShadowSettings.setCanDrawOverlays(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash.getWindow().getDecorView(), "1-splash");

        // Two seconds of main-looper time let the splash's delayed start of the main screen run.
        // That intent is then taken from the splash's shadow and used to build the main activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(splash).getNextStartedActivity();
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        save(mainActivity.getWindow().getDecorView(), "2-main");

        Intent service = shadowOf(mainActivity).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1. The service is expected to add its
        // handle window during this call.
        Robolectric.buildService(ControlCenterService.class, service).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindowManager = Shadow.extract(windowManager);
        List<View> views = shadowWindowManager.getViews();
        // The newest window is taken as the handle. It may not have been laid out yet, and save
        // copes with that.
        View handle = views.get(views.size() - 1);
        save(handle, "3-handle");

        // A down and an up 50 ms apart at (5, 5) make one tap on the handle. The following second
        // of looper time lets the control center be added and its opening run.
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list is read again because the tap added a window. The last entry is taken as the
        // control center.
        views = shadowWindowManager.getViews();
        save(views.get(views.size() - 1), "4-control-center");
    }

    /** Lays the view out at the screen's size if it has none yet, draws it and writes the PNG. */
    private static void save(View view, String name) throws Exception {
        // Overlay views taken straight from the window manager may never have been measured. A
        // zero width or height would make createBitmap throw, so the display size is used instead.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // ARGB_8888 keeps alpha, so transparent parts of an overlay stay transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked, so an existing directory is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
