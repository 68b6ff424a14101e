/*
 * Holds a task's completion state under its own lock and passes listeners through the completion
 * queue. Adding a listener always queues it first, then flushes at once if the task is already
 * complete; completing the task also flushes the queue, so each listener runs whether it was added
 * before or after completion.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// The default implementation of a Task.
public final class TaskImpl<TResult> extends Task<TResult> {
    // The lock used to protect access to all mutable state.
    public final Object lock = new Object();
    // A CompletionQueue to manage pending completions.
    public final CompletionQueue<TResult> completionQueue = new CompletionQueue<>();

    public boolean complete;
    public Exception exception;
    TResult result;

    TaskImpl() {

    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> onCompleteListener) {
        CompletionWrapper<TResult> completionWrapper = new CompletionWrapper<>(executor, onCompleteListener);
        // Queued before checking complete, so a completion racing this call still finds the
        // listener when it flushes.
        synchronized (completionQueue.lock) {
            if (completionQueue.pendingCompletions == null)
                completionQueue.pendingCompletions = new ArrayDeque<>();
            completionQueue.pendingCompletions.add(completionWrapper);
        }
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        completionQueue.flush(this);
        return this;
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            // Only the first completion wins; later calls return false and leave the state as is.
            if (complete) {
                return false;
            }
            complete = true;
            this.exception = exception;
        }
        this.completionQueue.flush(this);
        return true;
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    public final void checkNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }
}
