/*
 * Guards that throw at once. checkNotNull returns its argument, so it can wrap an expression
 * inline. The message object becomes text through String.valueOf, so a null message reads "null".
 */
package unnamed;

// Argument and state checks that fail fast with the given message.
public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
