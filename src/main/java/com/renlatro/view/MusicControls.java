package com.renlatro.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renlatro.activity.MusicPlayerSettings;
import com.renlatro.controlcenter.iphonex.R;

import org.json.JSONObject;

import unnamed.PrefsProvider;

/**
 * What MusicPanelLayout and MusicLayoutExpanded share: previous, play/pause and next buttons sent as
 * media key events, and the player saved in "music_player".
 */
final class MusicControls {

    /**
     * BUTTON_IDS and KEY_CODES are parallel: index i of one pairs with index i of the other, so
     * both must keep the same order and length.
     */
    private static final int[] BUTTON_IDS = {R.id.music_previous, R.id.music_play_pause, R.id.music_next};
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};

    private MusicControls() {
    }

    /** Sends the panel's and its buttons' clicks to the listener */
    static void bind(View panel, View.OnClickListener listener) {
        panel.setOnClickListener(listener);
        for (int id : BUTTON_IDS) {
            panel.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Presses the media key of a button (down and up)
     *
     * @return false when the view is not one of the buttons
     */
    static boolean press(Context context, View view) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == view.getId()) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Down then up, with the same code, make one complete key press.
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODES[i]));
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KEY_CODES[i]));
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the saved player (JSON with its "package"), or the player chooser when none is saved
     *
     * @return whether an activity was started; if not, a toast says the app was not found
     */
    static boolean openPlayer(Context context) {
        try {
            String player = PrefsProvider.getPreferences(context).getString("music_player", "");
            // An empty value means no player is saved, so the chooser opens. Otherwise the saved
            // JSON must hold "package".
            Intent intent = player.isEmpty() ? new Intent(context, MusicPlayerSettings.class)
                    : context.getPackageManager().getLaunchIntentForPackage(new JSONObject(player).getString("package"));
            // Needed since the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
