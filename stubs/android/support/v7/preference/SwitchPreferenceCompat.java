// Stand-in for the support library's SwitchPreferenceCompat, which no registry serves (see README).
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the support library's SwitchPreferenceCompat: a click flips the stored state. Only
 * the members the app calls, and what the rows need.
 */
public class SwitchPreferenceCompat extends Preference {

    private final boolean defaultValue;

    public SwitchPreferenceCompat(Context context, SharedPreferences preferences, String key, CharSequence title,
                                  CharSequence summary, boolean defaultValue) {
        super(context, preferences, key, title, summary);
        this.defaultValue = defaultValue;
    }

    public boolean isChecked() {
        return preferences.getBoolean(key, defaultValue);
    }

    /** Sets and stores the checked state. */
    public void setChecked(boolean checked) {
        preferences.edit().putBoolean(key, checked).apply();
        notifyChanged();
    }

    @Override
    protected void onClick() {
        // Unlike the library's, no change listener can refuse the new state.
        setChecked(!isChecked());
    }
}
