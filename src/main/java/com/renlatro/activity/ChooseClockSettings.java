package com.renlatro.activity;

import com.renlatro.controlcenter.iphonex.R;

/** Chooses the app that the control center's clock launcher opens. */
public class ChooseClockSettings extends AppChooserActivity {

    /**
     * Stores the chosen package under "clock_application".
     */
    public ChooseClockSettings() {
        super("clock_application", R.string.choose_clock);
    }
}
