package unnamed;

// A listener invoked when a task is completed.
public interface OnCompleteListener<TResult> {
    /**
     * Called once the task has finished, whether it succeeded or failed.
     */
    void onComplete(Task<TResult> task);
}
