/*
 * Checks the settings screens in Robolectric by finding rows through their visible English text,
 * clicking them, and reading what the shadows recorded. Those records are started activities and
 * services, pending transitions, dialogs and saved preferences. The preferences come from
 * PrefsProvider, the same store the screens read. A test can therefore seed values before building
 * a screen and read back what a click wrote. row, find and count walk the view tree from the decor
 * view. chooseItem and press drive list dialogs and their buttons, and press idles the main looper
 * so work posted by a button runs before the assertions.
 */
package com.renlatro.fragment;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renlatro.activity.FavoriteApplicationActivity;
import com.renlatro.activity.HandleSettingsActivity;
import com.renlatro.activity.MusicControlActivity;
import com.renlatro.activity.MusicPlayerSettings;
import com.renlatro.activity.ProjectionActivity;
import com.renlatro.controlcenter.iphonex.MainActivity;
import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.intro.SplashActivity;
import com.renlatro.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import unnamed.PrefsProvider;

/**
 * The settings screens as a user goes through them, from the splash screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Package of the wallpaper app that the Assistive Touch row opens. These tests open it when
     * installed at version 23, and offer a download when it is missing or at version 22.
     */
    private static final String WALLPAPER = "com.renlatro.ios.wallpaper";

    /**
     * Taken per test instance; JUnit makes a new instance for each test, so both fields refer to
     * that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsProvider.getPreferences(app);

    @Before
    public void allowOverlay() {
        // Every test starts with overlay permission granted. A test that needs it refused sets it
        // again after this.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void splashAppliesLanguageThenOpensMainAfterTwoSeconds() {
        // commit writes synchronously, so the splash sees the language as soon as it is created.
        prefs.edit().putString("changeLanguage", "fr").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The framework's cancel string coming back in French shows the resources were really
        // switched, not only the locale.
        assertEquals("Annuler", splash.getString(android.R.string.cancel));

        // Before the delay runs out, the splash has started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsBothScreensAndRunsServiceWhileEnabled() {
        Activity main = main();
        assertTrue(row(main, "Rate the app") != null);
        // The service start comes from setup itself, because overlay permission is granted.
        assertEquals(ControlCenterService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // The switch defaults to true here, so only an explicit false written by the click passes
        // the next assertion.
        row(main, "Enable control center").performClick();
        assertFalse(prefs.getBoolean("switchEnable", true));
        assertFalse(((Switch) row(main, "Enable control center").findViewById(R.id.checked)).isChecked());
        // The stop request is read from the application's shadow, not the activity's.
        assertEquals(ControlCenterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mainAsksForOverlayPermissionAndStartsNoService() {
        // Overrides the grant made in allowOverlay, so this main screen sees overlay permission
        // refused.
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = main();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void handleRowsOpenTheirScreensWithTransition() {
        Activity main = main();
        // Each entry pairs a row's text with the activity its click must start. The three handle
        // rows share one activity.
        Object[][] rows = {{"Handle size", HandleSettingsActivity.class}, {"Handle colour", HandleSettingsActivity.class},
                {"Handle position", HandleSettingsActivity.class}, {"Favourite apps", FavoriteApplicationActivity.class},
                {"Music control", MusicControlActivity.class}};
        // getNextStartedActivity consumes the intent it returns, so each pass sees only the start
        // caused by its own click.
        for (Object[] r : rows) {
            row(main, (String) r[0]).performClick();
            assertStarted(main, (Class<?>) r[1]);
            assertEquals(R.anim.right_to_left, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        }
    }

    @Test
    public void blurBackgroundAsksForCaptureAndOkOpensProjection() {
        Activity main = main();
        // List position 2 stores "3", so stored values are position plus one. For example,
        // position 0 gives "1", shown as Transparent.
        chooseItem(main, "Background", 2);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Screen capture", shadowOf(ask).getTitle().toString());
        // The positive button's work runs through the main looper, so press idles it before the
        // start is checked.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertStarted(main, ProjectionActivity.class);
        assertEquals("3", prefs.getString("preference_background", null));
    }

    @Test
    public void otherBackgroundAsksNothingAndCancelPutsDefaultBack() {
        Activity main = main();
        // Position 0 asks nothing further, so the latest dialog is still the list itself.
        AlertDialog list = chooseItem(main, "Background", 0);
        assertTrue(ShadowDialog.getLatestDialog() == list);
        assertEquals("Transparent", summary(main, "Background"));

        chooseItem(main, "Background", 2);
        // Cancelling the capture question must undo the choice made in the list, not only close
        // the dialog. The preference goes back to "2" with the summary Dim, and no projection
        // screen starts.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2", prefs.getString("preference_background", null));
        assertEquals("Dim", summary(main, "Background"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void notificationSwitchShowsOneSnackbarAtATimeUntilItsTimeOut() {
        Activity main = main();
        // Counting from the content view also covers any text added over the screen's own rows.
        View content = main.findViewById(android.R.id.content);
        row(main, "Show notification").performClick();
        assertEquals(1, count(content, "The notification setting is applied"));
        // A second click while the first message is still up must not add another copy.
        row(main, "Show notification").performClick();
        assertEquals(1, count(content, "The notification setting is applied"));

        // 2749 ms and then 1 ms more bracket a 2750 ms time-out. The message is still shown one
        // millisecond before and gone exactly at it.
        ShadowLooper.idleMainLooper(2749, MILLISECONDS);
        assertEquals(1, count(content, "The notification setting is applied"));
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(0, count(content, "The notification setting is applied"));
    }

    @Test
    public void adNeverShowsNorRetriesAndAdsStayOn() {
        // The controller is kept so the screen can be paused and resumed after setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause and resume give the screen a second chance to show or retry an ad. Idling then
        // runs anything it posted, so nothing pending escapes the checks.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The absence of the key is what keeps ads on; any write to it, even false, fails here.
        assertFalse(prefs.contains("not_show_ads"));
    }

    @Test
    public void musicScreenShowsPlayerAndRefusesExpandWithoutAccess() {
        // The music player is stored as JSON holding an app label and a package. The row's summary
        // must show the label.
        prefs.edit().putString("music_player", "{\"app\":\"Radio\",\"package\":\"com.example.radio\"}").commit();
        Activity music = Robolectric.buildActivity(MusicControlActivity.class).setup().get();
        assertEquals("Radio", summary(music, "Music player"));
        row(music, "Music player").performClick();
        assertStarted(music, MusicPlayerSettings.class);
        assertEquals(R.anim.right_to_left, shadowOf(music).getPendingTransitionEnterAnimationResourceId());

        // This test sets no notification access, so turning the expanded panel on must ask for it
        // and leave the switch off.
        row(music, "Expanded music panel").performClick();
        assertEquals("Notification access", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The default true means only an explicit false stored by the screen passes.
        assertFalse(prefs.getBoolean("music_layout_expand", true));
        assertFalse(((Switch) row(music, "Expanded music panel").findViewById(R.id.checked)).isChecked());
    }

    @Test
    public void expandSwitchStaysOnWithNotificationAccess() {
        // Notification access is granted by listing the app's listener component in the secure
        // setting that holds the enabled listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.renlatro.service.NotificationListener");
        Activity music = Robolectric.buildActivity(MusicControlActivity.class).setup().get();
        row(music, "Expanded music panel").performClick();
        // The default false means only an explicit true stored by the click passes.
        assertTrue(prefs.getBoolean("music_layout_expand", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherSettingsOpenStoreAndWallpaperAndRestartOnLanguage() {
        installWallpaper(23);
        Activity main = main();
        row(main, "Rate the app").performClick();
        // Activity checks are off in this test, so the store intent is recorded even though
        // nothing on the device handles it.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        row(main, "More apps").performClick();
        assertEquals("market://search?q=pub:Example+Studio", shadowOf(main).getNextStartedActivity().getDataString());
        row(main, "Assistive Touch").performClick();
        assertEquals(WALLPAPER + ".MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Position 1 in the language list stores "en". The screen then finishes and starts the
        // splash again, which applies the language.
        chooseItem(main, "Language", 1);
        assertEquals("en", prefs.getString("changeLanguage", null));
        assertTrue(main.isFinishing());
        assertStarted(main, SplashActivity.class);
    }

    @Test
    public void storeWebPageAndDownloadDialogWhereAppsAreMissingOrOld() {
        // With activity checks on, starting an intent that nothing resolves throws. The store link
        // therefore fails, and only the web page, registered just below, can be started.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=" + app.getPackageName()));
        // An empty ResolveInfo is enough to make the web intent resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        Activity main = main();
        row(main, "Rate the app").performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        // The wallpaper app is not installed here, so its row offers a download instead of opening
        // it.
        row(main, "Assistive Touch").performClick();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download", shadowOf(download).getTitle().toString());
        // The dialog is dismissed first, so isShowing afterwards proves the next click showed it
        // again.
        download.dismiss();

        // Version 22 is treated like a missing app: the download dialog returns and nothing
        // starts.
        installWallpaper(22);
        row(main, "Assistive Touch").performClick();
        assertTrue(download.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private Activity main() {
        // setup runs create, start, resume and visible, so the settings rows are laid out and
        // clickable.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void installWallpaper(int versionCode) {
        // Only the package name and version code matter to these tests. The version decides
        // between opening the app and offering a download.
        PackageInfo info = new PackageInfo();
        info.packageName = WALLPAPER;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WALLPAPER;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Clicks a list row and the item at this position of its dialog; returns that dialog. */
    private static AlertDialog chooseItem(Activity activity, String title, int position) {
        row(activity, title).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is passed, and the position doubles as the row id, both reaching the list's
        // item listener unchanged.
        list.getListView().performItemClick(null, position, position);
        return list;
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the dialog posted on click, such as starting an activity or writing a
        // preference.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Activity activity, Class<?> started) {
        // The next started intent is consumed, and a null intent fails the test through the
        // dereference.
        assertEquals(started.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String summary(Activity activity, String title) {
        // Reads the text view with id summary that sits inside the clickable row.
        return ((TextView) row(activity, title).findViewById(R.id.summary)).getText().toString();
    }

    /** The clickable row holding the text. */
    private static View row(Activity activity, String title) {
        // The matched text view rarely has a click listener itself, so the walk climbs to the
        // first ancestor that does. If the text is not found, the result is null.
        View view = find(activity.getWindow().getDecorView(), title);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth first in child order, and the first match wins, even when the same
        // text appears again further on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int count(View view, String text) {
        // Every match is counted, nested ones included, so two copies of the same message give 2.
        int n = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
