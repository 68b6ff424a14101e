/*
 * Adapts a listener to a completion: each completion hands a job to the executor, and that job
 * calls the listener with the task unless the listener is null by then.
 */
package unnamed;

import java.util.concurrent.Executor;

// A wrapper around an OnCompleteListener that invokes the listener only
// while the listener is still set.
final class CompletionWrapper<TResult> implements Completion<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    OnCompleteListener<TResult> listener;

    public CompletionWrapper(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Checked again on the executor thread, since the listener may change between
                // queueing and running.
                synchronized (lock) {
                    if (listener != null) {
                        listener.onComplete(task);
                    }
                }
            }
        });
    }
}
