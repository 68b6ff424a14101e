package com.renlatro.activity;

import com.renlatro.controlcenter.iphonex.R;

import org.json.JSONObject;

/**
 * Chooses the music player; it is stored as JSON with its label ("app") and its package
 * ("package").
 */
public class MusicPlayerSettings extends AppChooserActivity {

    public MusicPlayerSettings() {
        super("music_player", R.string.choose_music_player);
    }

    @Override
    protected String toValue(String label, String packageName) {
        try {
            // The keys "app" and "package" must match what toPackage and the readers of
            // "music_player" expect.
            return new JSONObject().put("app", label).put("package", packageName).toString();
        } catch (Throwable t) {
            return "";
        }
    }

    @Override
    protected String toPackage(String value) {
        try {
            // A value that is not JSON or lacks "package" gives "", so no row is marked.
            return new JSONObject(value).getString("package");
        } catch (Throwable t) {
            return "";
        }
    }
}
