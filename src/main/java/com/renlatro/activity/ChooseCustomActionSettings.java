package com.renlatro.activity;

import com.renlatro.controlcenter.iphonex.R;

/**
 * Chooses the app of the custom-action slot given by the extra "extra_custom_action" (1 to 4), or
 * none; without the extra there is no slot and the screen closes.
 */
public class ChooseCustomActionSettings extends AppChooserActivity {

    public ChooseCustomActionSettings() {
        // The null key is never read; getKey builds the key from the intent.
        super(null, R.string.choose_custom_action);
    }

    @Override
    protected String getKey() {
        // 0, the default when the extra is absent, means no slot.
        final int slot = getIntent().getIntExtra("extra_custom_action", 0);
        return slot == 0 ? null : "custom_action_" + slot;
    }

    @Override
    protected boolean hasNoneRow() {
        return true;
    }
}
