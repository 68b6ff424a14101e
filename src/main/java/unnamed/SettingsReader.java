package unnamed;

import android.content.Context;

/**
 * Reads a single setting from the default preferences.
 */
public class SettingsReader {

    /**
     * Returns the stored string, or null when there is none.
     */
    public static String getString(Context context, String key) {
        // The null default keeps never set apart from a stored empty string.
        return PrefsProvider.getPreferences(context).getString(key, null);
    }
}
