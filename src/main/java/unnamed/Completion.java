package unnamed;

// Defines a pending completion.
interface Completion<TResult> {
    /**
     * Invoked by the completion queue once the task finishes.
     */
    void onComplete(Task<TResult> task);
}
