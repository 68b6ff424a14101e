package com.renlatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.renlatro.service.ControlCenterService;

/**
 * Asks for consent to capture the screen and hands a grant to ControlCenterService, which blurs
 * the captured screen for background "3"; finishes either way.
 */
public class ProjectionActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Opens the system consent dialog; the answer comes back in onActivityResult.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a refusal nothing is sent to the service; the screen closes either way.
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, ControlCenterService.class)
                    .putExtra("projection_result_code", resultCode)
                    .putExtra("projection_data", data));
        }
        finish();
    }
}
