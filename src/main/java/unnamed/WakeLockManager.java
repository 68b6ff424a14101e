package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

// Holds a wake lock for each intent started through it until the service releases it.
public final class WakeLockManager {
    private static final String EXTRA_ID = "unnamed.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    /**
     * Starts the service with a partial wake lock held (at most a minute); the intent carries its id.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        // One lock guards both the id counter and the map, so ids stay unique across threads.
        synchronized (wakeLocks) {
            // Ids start at 1 because releaseWakeLock reads 0 as no id.
            int id = nextId++;
            // The id is put in before the start so the service receives it.
            intent.putExtra(EXTRA_ID, id);
            ComponentName component = context.startService(intent);
            // No service found: no lock is taken, and the id is simply spent.
            if (component == null) {
                return null;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + component.flattenToShortString());
            // Not reference-counted, so one release frees it however often it was acquired.
            wakeLock.setReferenceCounted(false);
            // The 60-second timeout frees it even if the service never calls releaseWakeLock.
            wakeLock.acquire(60000);
            wakeLocks.put(id, wakeLock);
            return component;
        }
    }

    // Releases the wake lock the intent was started with, if any.
    public static void releaseWakeLock(Intent intent) {
        // Intents not started through this class lack the extra and read 0.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        if (id == 0) {
            return;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                // Removing the entry keeps the map from holding released locks.
                wakeLocks.remove(id);
            }
        }
    }
}
