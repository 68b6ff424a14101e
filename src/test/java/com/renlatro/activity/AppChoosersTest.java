/*
 * Robolectric tests for the app chooser screens and the settings near them. Each test installs
 * fake launchable apps into the shadow package manager and builds activities. It then runs the
 * held background work so the app lists load, and idles the main looper so posted results and
 * animated scrolls finish. Finally it checks the default preferences and the views. AsyncTask work
 * goes to a paused executor, so a list loads only when loader.runAll is called. This lets a test
 * look at a screen while it is still loading.
 */
package com.renlatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.CustomLinearLayoutManager;
import com.renlatro.customui.GoogleProgressBar;
import com.renlatro.service.ControlCenterService;
import com.renlatro.view.CustomActionView1;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import unnamed.MultiColorProgressDrawable;
import unnamed.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppChoosersTest {

    private Context context;
    private SharedPreferences prefs;

    /**
     * Holds every AsyncTask submitted after setUp until runAll is called.
     */
    private final PausedExecutorService loader = new PausedExecutorService();

    @Before
    public void setUp() {
        // This must happen before any activity is built, or the activity's loading task would run
        // on the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        context = RuntimeEnvironment.getApplication();
        // The same default preferences the screens write to, so the assertions read what the
        // screens stored.
        prefs = PrefsProvider.getPreferences(context);
    }

    /** Installs a launchable app "label" of package "pkg". */
    private void install(String label, String pkg) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // Installing the package alone does not make it launchable. The activity and its
        // MAIN/LAUNCHER filter let a launcher query find the app.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Starts a chooser and lets its list load and scroll. */
    private <T extends AppChooserActivity> T open(Class<T> type, Intent intent) {
        T chooser = Robolectric.buildActivity(type, intent).setup().get();
        // Order matters: the loading work runs first, then the looper idles five seconds so its
        // results are posted and any scroll animation completes.
        loader.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return chooser;
    }

    private static View row(AppChooserActivity chooser, String label) {
        // Searches only the child views held by the list's first child. A label with no matching
        // row fails with an AssertionError.
        ViewGroup rows = (ViewGroup) chooser.list.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.app_label)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Slots are numbered from 1 and passed as the int extra "extra_custom_action".
     */
    private static Intent slot(int n) {
        return new Intent(RuntimeEnvironment.getApplication(), ChooseCustomActionSettings.class)
                .putExtra("extra_custom_action", n);
    }

    // Job 1: a custom-action tile opens its chooser; the app tapped there shows on the tile.
    @Test
    public void chosenAppReachesTheCustomActionTile() {
        install("Notes", "com.example.notes");
        CustomActionView1 tile = new CustomActionView1(context);
        // A tile with no chosen app is hidden.
        assertEquals(View.GONE, tile.getVisibility());

        tile.onLongClick(tile);
        // The long click should start the chooser, and that started intent is the one the chooser
        // is opened with.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChooseCustomActionSettings chooser = open(ChooseCustomActionSettings.class, started);
        row(chooser, "Notes").performClick();

        // Slot 1 stores the package name under "custom_action_1".
        assertEquals("com.example.notes", prefs.getString("custom_action_1", null));
        assertTrue(chooser.isFinishing());
        assertEquals(View.VISIBLE, tile.getVisibility());
    }

    // Job 2: a turning progress bar while loading, then the saved player scrolled to the centre;
    // the player is stored as JSON.
    @Test
    public void loadsWithProgressAndCentresTheSavedApp() throws Exception {
        for (int i = 10; i < 40; i++) {
            install("App " + i, "com.example.app" + i);
        }
        // The saved music player is JSON with "app" as the label and "package" as the package
        // name.
        prefs.edit().putString("music_player", "{\"app\":\"App 30\",\"package\":\"com.example.app30\"}").apply();

        MusicPlayerSettings chooser = Robolectric.buildActivity(MusicPlayerSettings.class).setup().get();
        GoogleProgressBar progress = (GoogleProgressBar) chooser.progress;
        // The loader has not run yet, so the progress bar shows and the list is hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, chooser.list.getVisibility());
        MultiColorProgressDrawable turning = (MultiColorProgressDrawable) progress.getIndeterminateDrawable();
        int[] colors = context.getResources().getIntArray(R.array.google_colors);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // With 100 px bounds the stroke is 10 px and the arc's oval is inset to 10..90. The pixel
        // (90, 50) is the arc's point at angle 0, in the middle of the stroke.
        turning.setBounds(0, 0, 100, 100);
        // At level 0 the start angle is 0 and the colour index is 0 * n / 10000 = 0.
        turning.setLevel(0);
        turning.draw(new Canvas(bitmap));
        assertEquals(colors[0], bitmap.getPixel(90, 50));
        // Level 5000 gives a start angle of 5000 * 720 / 10000 = 360, the same spot. The colour
        // index is 5000 * n / 10000, which is 2 for four or five colours.
        turning.setLevel(5000);
        turning.draw(new Canvas(bitmap));
        assertEquals(colors[2], bitmap.getPixel(90, 50));

        // Running the loader and idling lets the list appear and its scroll to the saved app
        // finish.
        loader.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, progress.getVisibility());
        View saved = row(chooser, "App 30");
        // The saved player's row is marked activated.
        assertTrue(saved.isActivated());
        // The row's centre in list coordinates is its top plus half its height minus the scroll.
        // It must land within 1 px of the list's half height.
        int centre = saved.getTop() + saved.getHeight() / 2 - chooser.list.getScrollY();
        assertEquals(chooser.list.getHeight() / 2, centre, 1);

        // A tap replaces the stored JSON with the tapped app.
        row(chooser, "App 12").performClick();
        JSONObject player = new JSONObject(prefs.getString("music_player", ""));
        assertEquals("App 12", player.getString("app"));
        assertEquals("com.example.app12", player.getString("package"));
    }

    // Job 3: the four slots with their apps; a tap opens the chooser of that slot.
    @Test
    public void favoritesShowSlotsAndOpenTheirChooser() {
        install("Notes", "com.example.notes");
        prefs.edit().putString("custom_action_2", "com.example.notes").apply();

        FavoriteApplicationActivity favorites = Robolectric.buildActivity(FavoriteApplicationActivity.class).setup().get();
        // There are always four slots. An empty slot reads "N. None", and a filled one shows its
        // app's label.
        assertEquals(4, favorites.slots.getChildCount());
        assertEquals("1. None", label(favorites.slots.getChildAt(0)));
        assertEquals("2. Notes", label(favorites.slots.getChildAt(1)));

        // The third row opens the chooser for slot 3, because the extra is the row index plus one.
        favorites.slots.getChildAt(2).performClick();
        Intent started = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ChooseCustomActionSettings.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("extra_custom_action", 0));
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.app_label)).getText().toString();
    }

    // Job 4: position, size and colour of the handle are stored as they are set; the handle follows.
    @Test
    public void handleSettingsMoveTheServicesHandle() {
        // Creating the service adds the handle bar to the window manager. The test takes the first
        // view added.
        Robolectric.buildService(ControlCenterService.class).create();
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View bar = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);

        HandleSettingsActivity handle = Robolectric.buildActivity(HandleSettingsActivity.class).setup().get();
        RadioGroup position = handle.findViewById(R.id.handle_position);
        // By default the third position button is checked.
        assertTrue(((RadioButton) position.getChildAt(2)).isChecked());
        position.getChildAt(1).performClick();
        ((SeekBar) handle.findViewById(R.id.handle_size)).setProgress(160);
        handle.colors.getChildAt(3).performClick();

        // The stored position is the index of the clicked button. The stored size is 40 more than
        // the bar's progress: 160 gives 200.
        assertEquals(1, prefs.getInt("position", -1));
        assertEquals(200, prefs.getInt("size", -1));
        int blue = context.getResources().getIntArray(R.array.handle_colors)[3];
        assertEquals(blue, prefs.getInt("color", 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
        // Position 1 puts the handle on the right edge, centred vertically.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, params.gravity);
        // The size is in dp, so the window height is 200 times the density.
        assertEquals((int) (200 * context.getResources().getDisplayMetrics().density), params.height);
        assertEquals(blue, ((ColorDrawable) bar.getBackground()).getColor());
    }

    // Job 5, and its refusal: a grant goes to the service; the screen finishes either way.
    @Test
    public void projectionHandsTheGrantToTheService() {
        // The cancelled run comes first and must start no service. The next started service
        // therefore belongs to the OK run.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            ProjectionActivity projection = Robolectric.buildActivity(ProjectionActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(projection);
            // The consent request was started for a result, and its intent is used to deliver that
            // result back.
            Intent consent = shadow.getNextStartedActivityForResult().intent;
            Intent grant = new Intent("grant");
            // The "grant" intent stands for the data the system returns with consent.
            shadow.receiveResult(consent, result, grant);

            assertTrue(projection.isFinishing());
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (result == Activity.RESULT_CANCELED) {
                assertNull(service);
            } else {
                assertEquals(ControlCenterService.class.getName(), service.getComponent().getClassName());
                assertEquals(Activity.RESULT_OK, service.getIntExtra("projection_result_code", 0));
                // The grant intent must reach the service unchanged as "projection_data".
                assertEquals(grant, service.getParcelableExtra("projection_data"));
            }
        }
    }

    // Rule: the scroller puts a row's centre on the list's centre, from below and from above.
    @Test
    public void customLayoutManagerCentresRowsFromBothSides() {
        // Thirty rows of 100 px in a 500 x 1000 list.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new CustomLinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return 30;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        });
        layOut(list);

        // Row 12 spans 1200 to 1300: its centre 1250 comes to 500 at a scroll of 750.
        list.smoothScrollToPosition(12);
        layOut(list);
        // Row 12 lies below the screen, so the list scrolls down until the row's centre meets the
        // list's centre.
        assertEquals(750, list.getScrollY());

        // From a scroll of 1500, row 12 (1200 to 1300) lies above the view, and scrolling up must
        // centre it again at 750.
        list.scrollTo(0, 1500);
        list.smoothScrollToPosition(12);
        layOut(list);
        assertEquals(750, list.getScrollY());
    }

    /**
     * An exact 500 x 1000 measure and layout, then five idle seconds so a scroll animation has
     * time to finish.
     */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    // Rules: the slot number picks the key, the "none" row stores "", no slot closes the screen.
    @Test
    public void customSlotKeyNoneRowAndMissingExtra() {
        // Without a slot extra the chooser finishes at once and writes nothing.
        assertTrue(Robolectric.buildActivity(ChooseCustomActionSettings.class).setup().get().isFinishing());
        assertTrue(prefs.getAll().isEmpty());

        install("Notes", "com.example.notes");
        ChooseCustomActionSettings chooser = open(ChooseCustomActionSettings.class, slot(3));
        // With nothing stored for slot 3, the None row is the activated one.
        assertTrue(row(chooser, "None").isActivated());
        row(chooser, "Notes").performClick();
        assertEquals("com.example.notes", prefs.getString("custom_action_3", null));
        // Only the chosen slot's key is written.
        assertEquals(1, prefs.getAll().size());

        chooser = open(ChooseCustomActionSettings.class, slot(3));
        assertTrue(row(chooser, "Notes").isActivated());
        row(chooser, "None").performClick();
        // Choosing None stores an empty string; the key is not removed.
        assertEquals("", prefs.getString("custom_action_3", null));
    }
}
