/*
 * Fixed arc from start2 to end2, in the radians that MultiStore passes in. Kind 0 marks a
 * non-wildcard arc and any other kind a wildcard, while matches ignores both kind and the flag.
 */
package app.gesture;

public final class ArcRange extends AngleRange {

    public final int kind;
    public final double start2;
    public final double end2;

    /**
     * Parameter order is start, end, kind. The inherited start and end fields stay at -1 unless
     * setLastRange assigns them.
     */
    public ArcRange(double start2, double end2, int kind) {
        this.kind = kind;
        this.start2 = start2;
        this.end2 = end2;
    }

    @Override
    public final boolean isWildcard() {
        return switch(kind) {
            case 0 -> false;
            default -> true;
        };
    }

    @Override
    public final boolean matches(double angle, boolean direction) {
        return switch(kind) {
            case 0 -> containsAngle(start2, angle, end2);
            default -> containsAngle(start2, angle, end2);
        };
    }

}
