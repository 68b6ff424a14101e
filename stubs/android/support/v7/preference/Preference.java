// Stand-in for the support library's Preference, which no registry serves (see README).
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the support library's Preference: one keyed row with a title and a summary. Only
 * the members the app calls, and what the rows need.
 */
public class Preference {

    /** The context the preference was inflated with. */
    public Context context;

    public String key;

    public OnPreferenceClickListener onPreferenceClickListener;

    final SharedPreferences preferences;
    private final CharSequence title;
    CharSequence summary;

    /** Redraws the rows when the preference changes. */
    public Runnable changeListener;

    public Preference(Context context, SharedPreferences preferences, String key, CharSequence title, CharSequence summary) {
        this.context = context;
        this.preferences = preferences;
        this.key = key;
        this.title = title;
        this.summary = summary;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        notifyChanged();
    }

    /** A click on the row: the click listener first; unless it returns true, the preference's own action. */
    public void performClick() {
        // The library's ignores disabled preferences and runs onClick before the listener, whose
        // true only skips the rest.
        if (onPreferenceClickListener != null && onPreferenceClickListener.onPreferenceClick(this)) {
            return;
        }
        onClick();
    }

    protected void onClick() {
    }

    void notifyChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }
}
