package com.renlatro.activity;

import android.os.Bundle;

import com.renlatro.controlcenter.iphonex.R;

import unnamed.BaseActivity;

/**
 * Shows the music control settings (MusicControlViewFragment).
 */
public class MusicControlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_control);
    }
}
