package com.renlatro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.renlatro.controlcenter.iphonex.R;

import unnamed.PrefsProvider;

/**
 * Sets the handle: int "position" (0 left, 1 right, 2 bottom), "size" (its length in dp) and
 * "color" (ARGB), each stored as soon as it changes so the service's handle follows.
 */
public class HandleSettingsActivity extends Activity {

    /** The smallest handle length in dp; the size bar adds its progress to it. */
    static final int MIN_SIZE = 40;

    SharedPreferences preferences;
    LinearLayout colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.handle_settings);
        setContentView(R.layout.handle_settings_activity);
        preferences = PrefsProvider.getPreferences(this);

        // The buttons are in the order of the position values.
        final RadioGroup position = findViewById(R.id.handle_position);
        ((RadioButton) position.getChildAt(preferences.getInt("position", 2))).setChecked(true);
        position.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored value is the button's index, so the buttons must stay direct children
                // of the group in position order.
                preferences.edit().putInt("position", group.indexOfChild(group.findViewById(checkedId))).apply();
            }
        });

        SeekBar size = findViewById(R.id.handle_size);
        // Progress is size minus MIN_SIZE: the default 120 dp shows as 80. The listener is set
        // after this, so restoring does not write back.
        size.setProgress(preferences.getInt("size", 120) - MIN_SIZE);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of a drag is stored, and each write relays out the service's handle.
                preferences.edit().putInt("size", MIN_SIZE + progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // One swatch per colour of handle_colors; the chosen one is drawn full size.
        colors = findViewById(R.id.handle_colors);
        // Each swatch captures its own colour for its click listener.
        for (final int color : getResources().getIntArray(R.array.handle_colors)) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.edit().putInt("color", color).apply();
                    showColor();
                }
            });
            // Zero width with weight 1 shares the row equally between swatches.
            colors.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        showColor();
    }

    void showColor() {
        final int[] values = getResources().getIntArray(R.array.handle_colors);
        // This default must match the one ControlCenterService uses for the handle.
        final int color = preferences.getInt("color", 0xCC9E9E9E);
        for (int i = 0; i < values.length; i++) {
            // Child i is swatch i because swatches were added in array order; a stored colour not
            // in the array enlarges none.
            float scale = values[i] == color ? 1f : 0.6f;
            colors.getChildAt(i).setScaleX(scale);
            colors.getChildAt(i).setScaleY(scale);
        }
    }
}
