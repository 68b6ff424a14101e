package unnamed;

import android.content.Context;

/**
 * Gives each caller its own AppSettings, so a listener lives as long as the view holding it.
 */
public class PreferenceHelperFactory {

    public static AppSettings create(Context context) {
        // A new instance on every call; nothing is cached or shared between callers.
        return new AppSettings(context);
    }
}
