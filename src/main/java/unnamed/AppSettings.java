/*
 * Wraps the app's shared preferences with typed getters and passes every change notice to each
 * registered listener in the order they registered.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's settings from the default preferences and tells its listeners of every changed
 * key.
 */
public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final SharedPreferences preferences;

    /**
     * Held here because SharedPreferences keeps its own listeners (this object) only weakly.
     */
    private final List<PreferenceChangeListener> listeners = new ArrayList<>();

    public AppSettings(Context context) {
        preferences = PrefsProvider.getPreferences(context);
        // Since the preferences hold this object only weakly, it must itself stay reachable; once
        // it is collected, no listener hears of changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void registerListener(PreferenceChangeListener listener) {
        // Duplicates are kept, so a listener added twice hears of each change twice.
        listeners.add(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (PreferenceChangeListener listener : listeners) {
            // Only the key is passed on; listeners read the new value through the getters.
            listener.onPreferenceChanged(key);
        }
    }

    public interface PreferenceChangeListener {
        void onPreferenceChanged(String key);
    }
}
