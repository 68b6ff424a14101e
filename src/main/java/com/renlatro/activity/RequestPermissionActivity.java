package com.renlatro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks for what a tile needs (API 23+): action "EXTRA_SETTINGS_PERMISSION" opens the app's
 * write-settings screen, "EXTRA_CAMERA_PERMISSION" asks for the camera permission; then finishes.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if ("EXTRA_CAMERA_PERMISSION".equals(action)) {
            // Finishes once the user has answered, in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        if ("EXTRA_SETTINGS_PERMISSION".equals(action)) {
            // The settings screen is opened, and this activity finishes at once without waiting
            // for it.
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        }
        // Reached as well for a missing or unknown action.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
