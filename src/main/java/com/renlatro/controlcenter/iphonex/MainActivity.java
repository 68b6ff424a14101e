package com.renlatro.controlcenter.iphonex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.renlatro.service.ControlCenterService;

import unnamed.PrefsProvider;

/**
 * The main screen: the handle settings and the app's other settings in one scrolling screen. Keeps
 * ControlCenterService running while "switchEnable" is on.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = PrefsProvider.getPreferences(this);
        // Kept from onCreate to onDestroy, so a switch change made in another screen still reaches
        // updateService.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // The handle is an overlay: without the permission, the system screen that grants it opens.
        if (!canDrawOverlays()) {
            // Opened without waiting for a result; onResume checks the permission again.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the way back from the permission screen.
        updateService();
    }

    @Override
    protected void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("switchEnable".equals(key)) {
            updateService();
        }
    }

    private boolean canDrawOverlays() {
        // Below API 23 the overlay permission is granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    /**
     * Starts the service while "switchEnable" is on and the overlay is allowed, stops it when off.
     */
    private void updateService() {
        Intent serviceIntent = new Intent(this, ControlCenterService.class);
        // Defaults to on. When on but overlays are not allowed, nothing is started and a running
        // service is left as is.
        if (!preferences.getBoolean("switchEnable", true)) {
            stopService(serviceIntent);
        } else if (canDrawOverlays()) {
            startService(serviceIntent);
        }
    }
}
