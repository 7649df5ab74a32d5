package app.bookmark;

/** String helpers. */
public final class StringUtils {
    /**
     * The bookmark sort orders, in the order of their stored ints (1 for MANUAL). BookmarkComparator
     * sorts 6/7 by the last visit time and 8/9 by the visit count.
     */
    private static final String[] SORT_MODES = {"MANUAL", "NAME_ASC", "NAME_DESC", "URL_ASC", "URL_DESC",
            "VISIT_TIME_ASC", "VISIT_TIME_DESC", "VISIT_COUNT_ASC", "VISIT_COUNT_DESC"};

    private StringUtils() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** The stored int of a sort order name: 1 for the first; IllegalArgumentException for an unknown name. */
    public static int parseSortMode(String name) {
        for (int i = 0; i < SORT_MODES.length; i++) {
            if (SORT_MODES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No sort order " + name);
    }

    /** The back-key actions (MainActivity.onBackPressed), in the order of their stored ints (1 for EXIT). */
    private static final String[] BACK_KEY_ACTIONS = {"EXIT", "MINIMIZE", "CLOSE_TAB"};

    /** The stored int of a back-key action name; IllegalArgumentException for an unknown name. */
    public static int parseBackKeyAction(String name) {
        for (int i = 0; i < BACK_KEY_ACTIONS.length; i++) {
            if (BACK_KEY_ACTIONS[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No back-key action " + name);
    }
}
