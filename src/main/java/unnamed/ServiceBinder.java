package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

// Binds services on behalf of its callers.
public final class ServiceBinder {
    private static final ServiceBinder instance = new ServiceBinder();

    public static ServiceBinder getInstance() {
        // A single eager instance, though the binding method is static.
        return instance;
    }

    // Whether the bind was started; the connection then hears of the service.
    public static boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags) {
        // False means no bind started, and the connection will hear nothing.
        return context.bindService(intent, connection, flags);
    }
}
