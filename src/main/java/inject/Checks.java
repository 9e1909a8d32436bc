/*
 * Static null checks that fail fast with NullPointerException, plus a builder check that names the
 * type that is missing.
 */
package inject;

/**
 * Null checks of the DI component and its factories.
 */
public final class Checks {

    private Checks() {
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }

    /** For builders: a required module must have been set before build(). */
    public static void requireSet(Object value, Class<?> type) {
        // Throws IllegalStateException rather than NullPointerException, naming the type through
        // its canonical name.
        if (value == null) throw new IllegalStateException(type.getCanonicalName() + " must be set");
    }
}
