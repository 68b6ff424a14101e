/*
 * Runs intent work one at a time on a background executor for a Service, fed by start commands or
 * by a bound connection from the same app. Each start is counted under a lock, transformed,
 * possibly skipped, then queued; when the count falls to zero the service stops with the latest
 * start id. BoundConnection buffers intents with their broadcast pending results, binds on demand,
 * and hands them to the service's executor through its LocalBinder, finishing each pending result
 * when the work ends, is skipped, or binding fails.
 */
package unnamed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// This class uses an ExecutorService to run work from Intent on a background thread, similar in
// behavior to IntentService.

public abstract class EnhancedIntentService extends Service {
    private Binder binder;
    /**
     * Single thread, so queued intents run one at a time in submission order.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    /**
     * Latest start id seen, given to stopSelfResult when pending work drains.
     */
    private int lastStartId;
    /**
     * Count of started intents not yet finished; finishIntent stops the service when it reaches
     * zero.
     */
    private int pendingCount = 0;

    // A binder that also makes available the underlying service instance.
    public static final class LocalBinder extends Binder {
        final EnhancedIntentService service;

        LocalBinder(EnhancedIntentService enhancedIntentService) {
            this.service = enhancedIntentService;
        }

        static void finishPendingResult(BroadcastReceiver.PendingResult pendingResult) {
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }

    //A connection that manages a bound service, supporting any number of pending Intents.
    public static final class BoundConnection implements ServiceConnection {
        private final Context appContext;
        private final Intent bindIntent;
        private final Queue<Pair<Intent, BroadcastReceiver.PendingResult>> pendingIntents = new LinkedList<>();
        private LocalBinder binder;
        /**
         * True while a bind request is outstanding, so drainQueue does not bind twice; cleared on
         * connect or on bind failure.
         */
        private boolean connecting = false;

        public BoundConnection(Context context, String action) {
            this.appContext = context.getApplicationContext();
            this.bindIntent = new Intent(action).setPackage(this.appContext.getPackageName());
        }

        // Queue up an intent to send to the bound service.
        public final synchronized void enqueue(Intent intent, BroadcastReceiver.PendingResult pendingResult) {
            this.pendingIntents.add(new Pair<>(intent, pendingResult));
            drainQueue();
        }

        /**
         * Runs with the connection's lock held: while the binder is alive it sends each intent to
         * the service's executor, or finishes it if skipped; otherwise it starts one bind and
         * leaves the rest queued for onServiceConnected.
         */
        private synchronized void drainQueue() {
            while (!this.pendingIntents.isEmpty()) {
                if (this.binder != null && this.binder.isBinderAlive()) {
                    Pair<Intent, BroadcastReceiver.PendingResult> pair = this.pendingIntents.poll();
                    Intent intent = pair.first;
                    BroadcastReceiver.PendingResult pendingResult = pair.second;
                    // Only work from this app's own uid is accepted; any other caller gets a
                    // SecurityException, and the polled intent is dropped.
                    if (Binder.getCallingUid() == android.os.Process.myUid()) {
                        if (this.binder.service.shouldSkip(intent)) {
                            LocalBinder.finishPendingResult(pendingResult);
                        } else {
                            this.binder.service.executor.execute(new LocalBinderTask(this.binder, intent, pendingResult));
                        }
                    } else {
                        throw new SecurityException("Binding only allowed within app");
                    }
                }else {
                    if (this.connecting) {
                        return;
                    }
                    this.connecting = true;
                    try {
                        ServiceBinder.getInstance();
                        // A successful bind returns here and waits for onServiceConnected to drain
                        // the queue.
                        if (ServiceBinder.bindService(this.appContext, this.bindIntent, this,
                                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
                            return;
                        }
                    } catch (SecurityException e) {
                    }
                    // Binding failed or was refused, so every queued pending result is finished
                    // rather than left waiting.
                    this.connecting = false;
                    while (!this.pendingIntents.isEmpty()) {
                        LocalBinder.finishPendingResult(this.pendingIntents.poll().second);
                    }
                }
            }
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            synchronized (this) {
                this.connecting = false;
                this.binder = (LocalBinder) iBinder;
                drainQueue();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The binder field is left as is; queued intents are drained, and the isBinderAlive
            // check chooses between sending and rebinding.
            drainQueue();
        }
    }

    public abstract void onHandleIntent(Intent intent);

    // Transforms an Intent before handling work. Clients may change the intent's action to
    // trigger different work in onHandleIntent().
    public Intent transformIntent(Intent intent) {
        return intent;
    }

    /**
     * Return true to finish an intent without running onHandleIntent; the default runs everything.
     */
    public boolean shouldSkip(Intent intent) {
        return false;
    }

    @Override
    public final synchronized IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new LocalBinder(this);
        }
        return this.binder;
    }

    // Tries to process a command.
    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        // Counts this start before any path can finish it, so each finishIntent below has a
        // matching increment.
        synchronized (this.lock) {
            this.lastStartId = startId;
            this.pendingCount++;
        }
        final Intent transformIntent = transformIntent(intent);
        if (transformIntent == null) {
            // Finishes with the untransformed intent, so the wake lock tied to the original intent
            // is released.
            finishIntent(intent);
            // Skipped or null work is not redelivered; queued work is.
            return START_NOT_STICKY;
        } else if (shouldSkip(transformIntent)) {
            finishIntent(intent);
            return START_NOT_STICKY;
        } else {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    EnhancedIntentService.this.onHandleIntent(transformIntent);
                    finishIntent(intent);
                }
            });
            return START_REDELIVER_INTENT;
        }
    }

    // Work already queued still runs; the thread ends once it is done.
    @Override
    public void onDestroy() {
        this.executor.shutdown();
        super.onDestroy();
    }

    // Tells the Service that we're done processing the work for this Intent.
    private void finishIntent(Intent intent) {
        if (intent != null) {
            WakeLockManager.releaseWakeLock(intent);
        }
        synchronized (this.lock) {
            this.pendingCount--;
            if (this.pendingCount == 0) {
                // Stops only when no started intent is still pending, using the newest start id.
                stopSelfResult(this.lastStartId);
            }
        }
    }
}
