/*
 * Shows the layout activity_music_control and adds no code of its own; whatever the settings do
 * lives in that layout's contents.
 */
package com.renlatro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renlatro.controlcenter.iphonex.R;

/**
 * Shows the music control settings (MusicControlViewFragment).
 */
public class MusicControlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_control);
    }
}
