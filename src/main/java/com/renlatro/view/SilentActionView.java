package com.renlatro.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

/**
 * Silent tile: switches the ringer between silent and normal. Needs notification policy access,
 * which ControlCenterView checks before toggle().
 */
public class SilentActionView extends StateActionView {

    private AudioManager audioManager;

    public SilentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    boolean isOn() {
        // Vibrate counts as off, so a toggle from vibrate goes to silent.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    @Override
    void setOn(boolean on) {
        // Off always writes normal, so vibrate is not restored after silent.
        audioManager.setRingerMode(on ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }
}
