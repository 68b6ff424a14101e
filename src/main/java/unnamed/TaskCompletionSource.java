package unnamed;

// Manages a Task and acts as the producer of the task's result.
public final class TaskCompletionSource<TResult> {
    /**
     * Exposed so consumers can attach listeners; only this source is meant to complete it.
     */
    public final TaskImpl<TResult> task = new TaskImpl<>();

    // Signals that the task has completed successfully.
    public final void setResult() {
        synchronized (task.lock) {
            // Throws if the task already finished, so a second completion is rejected rather than
            // ignored.
            task.checkNotComplete();
            task.complete = true;
            task.result = null;
        }
        // Flushed outside the lock so listeners never run while the task lock is held.
        task.completionQueue.flush(task);
    }

    // Signals that the task has not completed successfully.
    public final boolean trySetException(Exception exception) {
        // Returns false instead of throwing when the task is already complete.
        return task.trySetException(exception);
    }
}
