package com.renlatro.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.service.ControlCenterService;
import com.renlatro.service.NotificationListener;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreDTmp {
    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsProvider.getPreferences(app).edit().putBoolean("music_layout_expand", true).commit();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        MediaController controller = new MediaController(app, new MediaSession(app, "test").getSessionToken());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "A Song Title")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Artist").build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().get();
        ShadowWindowManagerImpl w = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = w.getViews();
        View handle = views.get(0);
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View view = w.getViews().get(w.getViews().size() - 1);
        save(view, "main");
        view.findViewById(R.id.music_control_panel).performLongClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        save(view, "music");
        view.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.findViewById(R.id.layout_sound_mode_expanded).setVisibility(View.VISIBLE);
        view.findViewById(R.id.main_layout_control).setVisibility(View.GONE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        save(view, "sound");
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/explore/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
