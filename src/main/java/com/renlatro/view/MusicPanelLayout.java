package com.renlatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.RelativeLayoutClickAnimation;

/**
 * Music panel of the control center: previous, play/pause and next; a tap elsewhere on the panel
 * opens the saved player.
 */
public class MusicPanelLayout extends RelativeLayoutClickAnimation implements View.OnClickListener {

    private OnStartActivityListener startListener;
    private OnControlMusicListener controlListener;

    public MusicPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.music_panel_layout, this);
        // The panel itself and its three buttons all report to onClick.
        MusicControls.bind(this, this);
    }

    @Override
    public void onClick(View view) {
        // A media button resets the hide timer. Any other tap (the panel) opens the player, and
        // startListener is told only when an activity really started.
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
