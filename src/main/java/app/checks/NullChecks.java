/*
 * Throws NullPointerException naming the parameter or expression when a value declared non-null is
 * null; a non-null value returns with no effect.
 */
package app.checks;

/** Null checks of parameters and results declared non-null. */
public final class NullChecks {
    /**
     * Not instantiable; both checks are static.
     */
    private NullChecks() {
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    public static void checkResult(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
