package util;

/**
 * The app stores the constants of several small enums as ints: 1 for the first constant, 2 for the
 * next, and so on.
 */
public final class SwipeDirections {

    /** The position of the stored constant, counted from 0. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
