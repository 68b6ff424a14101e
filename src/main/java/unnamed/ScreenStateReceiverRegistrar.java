package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers a receiver for screen off and for the home key (close-system-dialogs with reason
 * "homekey") and reports both to one listener.
 */
public class ScreenStateReceiverRegistrar {

    private Context context;
    private ScreenStateListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts before a listener is set, or after null is set, are dropped.
            if (listener == null) {
                return;
            }
            // Any close-system-dialogs broadcast falls to the reason check below; equals on the
            // literal also handles a missing reason.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.screenOff();
            } else if ("homekey".equals(intent.getStringExtra("reason"))) {
                // Recent apps and other dialogs closing carry other reasons and are ignored.
                listener.screenHomePressed();
            }
        }
    };

    public ScreenStateReceiverRegistrar(Context context) {
        this.context = context;
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        // Passing null silences the receiver without unregistering it.
        this.listener = listener;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Screen off is delivered only to receivers registered in code, so this registration is
        // what makes it heard.
        context.registerReceiver(receiver, filter);
    }

    public interface ScreenStateListener {
        void screenHomePressed();

        void screenOff();
    }
}
