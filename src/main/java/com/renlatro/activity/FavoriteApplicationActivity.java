/*
 * Builds one row for each slot from 1 to 4, reading that slot's "custom_action_" preference each
 * time the screen resumes. Each row shows the app's label and icon, or the none text. A tap starts
 * ChooseCustomActionSettings with that slot number in the extra that picks its key. When that
 * chooser closes, onResume rebuilds the rows, so the new choice shows.
 */
package com.renlatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;

import unnamed.PrefsProvider;

/**
 * Shows the four custom-action slots with the app of each; a tap opens the chooser of that slot.
 */
public class FavoriteApplicationActivity extends Activity {

    /**
     * Holds the slot rows; it is created in onCreate and emptied and refilled on each resume.
     */
    LinearLayout slots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.favorite_applications);
        slots = new LinearLayout(this);
        slots.setOrientation(LinearLayout.VERTICAL);
        setContentView(slots);
    }

    /** Rebuilt on resume, since a slot may have been changed in the chooser just closed. */
    @Override
    protected void onResume() {
        super.onResume();

        // Emptied first, or each resume would append four more rows.
        slots.removeAllViews();
        PackageManager pm = getPackageManager();
        for (int i = 1; i <= 4; i++) {
            // A final copy of i for each pass, so each row's listener opens its own slot.
            final int slot = i;
            // Uses the same key that ChooseCustomActionSettings builds from the slot number.
            String packageName = PrefsProvider.getPreferences(this).getString("custom_action_" + slot, "");
            CharSequence label = getString(R.string.none);
            View row = getLayoutInflater().inflate(R.layout.app_row, slots, false);
            // An empty value keeps the none label and leaves the row without an icon.
            if (!packageName.isEmpty()) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    label = info.loadLabel(pm);
                    ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(pm));
                } catch (Throwable t) {
                    // An app no longer installed shows its package.
                    label = packageName;
                }
            }
            ((TextView) row.findViewById(R.id.app_label)).setText(getString(R.string.favorite_slot, slot, label));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(FavoriteApplicationActivity.this, ChooseCustomActionSettings.class)
                            .putExtra("extra_custom_action", slot));
                }
            });
            slots.addView(row);
        }
    }
}
