/*
 * Runs one bound-connection intent on the service's executor: calls the service's onHandleIntent,
 * then finishes the broadcast pending result, if any.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;

final class LocalBinderTask implements Runnable {
    final EnhancedIntentService.LocalBinder binder;
    final Intent intent;
    final BroadcastReceiver.PendingResult result;

    LocalBinderTask(EnhancedIntentService.LocalBinder localBinder, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        this.binder = localBinder;
        this.intent = intent;
        this.result = pendingResult;
    }

    @Override
    public final void run() {
        this.binder.service.onHandleIntent(this.intent);
        // Reached only if onHandleIntent returns normally.
        EnhancedIntentService.LocalBinder.finishPendingResult(this.result);
    }
}
