/*
 * Runs the queued completions for a finished task one at a time on the calling thread; code that
 * adds to the queue holds the same lock.
 */
package unnamed;

import java.util.Queue;

// Holds completions waiting to be run once the task finishes.
public final class CompletionQueue<TResult> {
    Queue<Completion<TResult>> pendingCompletions;
    private boolean flushing;
    final Object lock = new Object();


    CompletionQueue() {
    }
    public final void flush(Task<TResult> task) {
        Completion<TResult> completion;
        synchronized (lock) {
            if (pendingCompletions == null) {
                return;
            }
            // A flush already in progress polls until the queue is empty, so it also picks up
            // anything added now, and a second caller leaves at once.
            if (flushing) {
                return;
            }
            flushing = true;
        }
        while (true) {
            synchronized (lock) {
                completion = pendingCompletions.poll();
                if (completion == null) {
                    flushing = false;
                    return;
                }
            }
            completion.onComplete(task);
        }
    }
}
