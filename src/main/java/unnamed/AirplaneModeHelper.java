package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Reads airplane mode; an app may not set it, so the toggle opens the airplane-mode settings.
 */
public class AirplaneModeHelper {

    private Context context;

    public AirplaneModeHelper(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // Any nonzero value counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Opens the system airplane-mode screen, where the user switches it.
     */
    public void toggle() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // Needed since the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
