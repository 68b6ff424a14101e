// Stand-in for the support library's ListPreference, which no registry serves (see README).
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stand-in for the support library's ListPreference: a click opens a single-choice dialog of the
 * entries and stores the chosen value. Only the members the app calls, and what the rows need.
 */
public class ListPreference extends Preference {

    private CharSequence[] entries;

    public CharSequence[] entryValues;

    private final String defaultValue;

    public ListPreference(Context context, SharedPreferences preferences, String key, CharSequence title, CharSequence summary,
                          CharSequence[] entries, CharSequence[] entryValues, String defaultValue) {
        super(context, preferences, key, title, summary);
        this.entries = entries;
        this.entryValues = entryValues;
        this.defaultValue = defaultValue;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
        notifyChanged();
    }

    /** Puts the value back to its default and stores it. */
    public void resetToDefault() {
        setValue(defaultValue);
    }

    /** The entry of the stored value, or the summary when it has none. */
    @Override
    public CharSequence getSummary() {
        // Gives the entry instead of the summary; the library's formats the entry into a set
        // summary.
        int index = valueIndex();
        return index >= 0 ? entries[index] : summary;
    }

    private int valueIndex() {
        String value = preferences.getString(key, defaultValue);
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private void setValue(String value) {
        preferences.edit().putString(key, value).apply();
        notifyChanged();
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setSingleChoiceItems(entries, valueIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setValue(entryValues[which].toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
