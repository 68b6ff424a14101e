package com.renlatro.activity;

import com.renlatro.controlcenter.iphonex.R;

/** Chooses the app that the control center's calculator launcher opens. */
public class ChooseCalculatorSettings extends AppChooserActivity {

    /**
     * Stores the chosen package under "calculator_application".
     */
    public ChooseCalculatorSettings() {
        super("calculator_application", R.string.choose_calculator);
    }
}
