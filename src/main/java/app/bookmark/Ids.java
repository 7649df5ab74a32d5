package app.bookmark;

import com.seldetra.sleipnir.tab.TabGroup;

public final class Ids {
    /** The rule list's sort orders, in the order of their stored ints (1 for ADD_TIME_ASC). */
    private static final String[] RULE_SORT_ORDERS = {"ADD_TIME_ASC", "ADD_TIME_DESC", "UPDATE_TIME_ASC",
            "UPDATE_TIME_DESC", "URL_PATTERN_ASC", "URL_PATTERN_DESC", "ACTION_ASC", "ACTION_DESC"};

    private Ids() {
    }

    /** The stored int of a rule sort order name; IllegalArgumentException for an unknown name. */
    public static int parseInt(String name) {
        for (int i = 0; i < RULE_SORT_ORDERS.length; i++) {
            if (RULE_SORT_ORDERS[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No sort order " + name);
    }

    /** The tab index offset places after the group's selected tab (1: right after it). */
    public static int nextId(int offset, TabGroup group) {
        return group.selectedIndex + offset;
    }
}
