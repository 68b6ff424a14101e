package com.renlatro.activity;

import com.renlatro.controlcenter.iphonex.R;

/** Chooses the app that the control center's camera launcher opens. */
public class ChooseCameraSettings extends AppChooserActivity {

    /**
     * Stores the chosen package under "camera_application".
     */
    public ChooseCameraSettings() {
        super("camera_application", R.string.choose_camera);
    }
}
