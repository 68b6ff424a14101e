/*
 * Sets the music volume with a vertical slider and the ringer mode with three choices. The slider
 * runs 0 to 255 and is scaled to and from the stream's own maximum, and each choice id's index in
 * RINGER_IDS is passed straight to setRingerMode, so the array order must follow the mode
 * constants. Both controls are refreshed each time the panel becomes visible.
 */
package com.renlatro.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.VerticalSeekBar;

import unnamed.VolumeHelper;

/**
 * Expanded sound panel: a large music volume slider (0..255 like the small one) and the ringer
 * mode choices (normal, vibrate, silent).
 */
public class SoundModeLayoutExpanded extends RelativeLayout
        implements View.OnClickListener, VerticalSeekBar.VerticalSeekBarChangeListener {

    /** Ringer choice ids, in the order of AudioManager's RINGER_MODE_SILENT, _VIBRATE, _NORMAL */
    private static final int[] RINGER_IDS = {R.id.ringer_silent, R.id.ringer_vibrate, R.id.ringer_normal};

    private VerticalSeekBar seekBar;
    private VolumeHelper volumeHelper;
    private AudioManager audioManager;

    public SoundModeLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sound_mode_expanded_layout, this);
        seekBar = findViewById(R.id.seekbar_volume_expanded);
        seekBar.setOnSeekBarChangeListener(this);
        for (int id : RINGER_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        volumeHelper = new VolumeHelper(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check skips calls that arrive before the constructor has assigned the helper.
        if (visibility == VISIBLE && volumeHelper != null) {
            int max = volumeHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales to 0..255: with a maximum of 15 and a volume of 6, 6 * 255 / 15 gives 102.
            seekBar.setProgress(volumeHelper.getVolume(AudioManager.STREAM_MUSIC) * 255 / max);
            showRingerMode();
        }
    }

    private void showRingerMode() {
        int mode = audioManager.getRingerMode();
        for (int i = 0; i < RINGER_IDS.length; i++) {
            // Marks the choice whose index equals the mode, e.g. vibrate (1) selects the second
            // id.
            findViewById(RINGER_IDS[i]).setSelected(i == mode);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Silent (and leaving it) needs notification policy access from API 24; refused, the
            // mode stays.
            for (int i = 0; i < RINGER_IDS.length; i++) {
                if (RINGER_IDS[i] == view.getId()) audioManager.setRingerMode(i);
            }
        } catch (Throwable t) {
        }
        // Reads the mode back, so a refused change leaves the old choice selected.
        showRingerMode();
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Reverses the scaling, rounding down: progress 102 with a maximum of 15 gives 15 *
            // 102 / 255 = 6.
            volumeHelper.setVolume(volumeHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * progress / 255);
        }
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
    }
}
