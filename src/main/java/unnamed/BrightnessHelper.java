package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Screen brightness (0..255) and automatic brightness, kept in Settings.System.
 */
public class BrightnessHelper {

    private ContentResolver resolver;

    public BrightnessHelper(Context context) {
        resolver = context.getContentResolver();
    }

    public int getBrightness() {
        // 255, the top of the range, is what a never-written setting reads as.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Writing needs the write-settings grant from API 23; without it nothing changes.
     */
    public void setBrightness(int brightness) {
        try {
            // Without the grant putInt throws; the catch swallows it, so the caller sees no change
            // rather than a crash.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Throwable t) {
        }
    }

    public boolean isAutoBrightnessEnabled() {
        // Any stored mode other than automatic, or none at all, reads as manual.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Callers switch this before checking the write-settings grant, so a refused write is ignored.
     */
    public void setAutoBrightnessEnabled(boolean enabled) {
        try {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, enabled
                    ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Throwable t) {
        }
    }
}
