package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Reads and switches the default Bluetooth adapter; a device without one reads as off.
 */
public class BluetoothHelper {

    private BluetoothAdapter adapter;

    public BluetoothHelper(Context context) {
        // Null on a device without Bluetooth; every method below checks for that, so such a device
        // reads as off.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void enable() {
        if (adapter != null) adapter.enable();
    }

    public void disable() {
        if (adapter != null) adapter.disable();
    }
}
