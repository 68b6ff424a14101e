/*
 * Shows the title and artist of the first active media session and sends the three button taps as
 * media keys through MusicControls; a tap elsewhere on the panel opens the saved player. A session
 * is looked up each time the view is attached and its callback is removed on detach, so track
 * changes update the text only while the panel is on screen. The two listeners, set by the owner,
 * hear of button presses and of a started player.
 */
package com.renlatro.view;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.service.NotificationListener;

import java.util.List;

/**
 * Expanded music panel: the buttons of MusicPanelLayout, larger, with the title and artist of the
 * active media session. Reading the sessions needs the app's notification listener to be enabled,
 * which ControlCenterView checks before showing this panel.
 */
public class MusicLayoutExpanded extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView artistView;
    private MediaController controller;
    private OnStartActivityListener startListener;
    private OnControlMusicListener controlListener;

    /** Follows the track changes of the session shown */
    private final MediaController.Callback sessionCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            showMetadata(metadata);
        }
    };

    public MusicLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.music_expanded_layout, this);
        titleView = findViewById(R.id.music_title);
        artistView = findViewById(R.id.music_artist);
        MusicControls.bind(this, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            MediaSessionManager manager = (MediaSessionManager) getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            // getActiveSessions throws a SecurityException unless this app's notification listener
            // is enabled; the catch below then leaves the text empty instead of failing the
            // attach.
            List<MediaController> sessions = manager.getActiveSessions(new ComponentName(getContext(), NotificationListener.class));
            if (!sessions.isEmpty()) {
                // Only the first controller in the list is followed; with no sessions, controller
                // stays null and nothing is registered.
                controller = sessions.get(0);
                controller.registerCallback(sessionCallback);
                showMetadata(controller.getMetadata());
            }
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops the session from calling into a detached view, and clearing the
        // field makes the next attach pick the session anew.
        if (controller != null) controller.unregisterCallback(sessionCallback);
        controller = null;
        super.onDetachedFromWindow();
    }

    private void showMetadata(MediaMetadata metadata) {
        // A null metadata, as when the session has none, clears both lines.
        titleView.setText(metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : null);
        artistView.setText(metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) : null);
    }

    @Override
    public void onClick(View view) {
        // press returns false for the panel itself, the only other view bound to this listener, so
        // that tap opens the player.
        if (MusicControls.press(getContext(), view)) {
            if (controlListener != null) controlListener.resetHideTimer();
        } else if (MusicControls.openPlayer(getContext()) && startListener != null) {
            startListener.onActivityStarted();
        }
    }

    public void setOnStartActivityListener(OnStartActivityListener listener) {
        startListener = listener;
    }

    public void setOnControlMusicListener(OnControlMusicListener listener) {
        controlListener = listener;
    }

    public interface OnStartActivityListener {
        /** Called once the player has been started */
        void onActivityStarted();
    }

    public interface OnControlMusicListener {
        /** Called on each button, so the control center stays open */
        void resetHideTimer();
    }
}
