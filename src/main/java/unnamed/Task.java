package unnamed;

import java.util.concurrent.Executor;

//Represents an asynchronous operation.

public abstract class Task<TResult> {
    // Adds a listener invoked when the task is completed (successfully or unsuccessfully).
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> onCompleteListener) {
        // Subclasses that support listeners must override this; the base class always throws.
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    // Returns whether the task completed successfully.
    public abstract boolean isSuccessful();

    // Returns the exception that caused the task to fail, or null if it succeeded.
    public abstract Exception getException();
}
