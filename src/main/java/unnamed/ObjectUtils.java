package unnamed;

// Null-safe object helpers.
public final class ObjectUtils {

    // Whether both are null or the first equals the second.
    public static boolean equal(Object a, Object b) {
        // a == b covers both null; a null first with a non-null second gives false.
        return a == b || (a != null && a.equals(b));
    }
}
