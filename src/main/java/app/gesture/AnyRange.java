/*
 * Wildcard range that matches every angle whenever the passed flag is true.
 */
package app.gesture;

public final class AnyRange extends AngleRange {

    @Override
    public final boolean isWildcard() {
        return true;
    }

    @Override
    public final boolean matches(double angle, boolean enabled) {
        return enabled;
    }

}
