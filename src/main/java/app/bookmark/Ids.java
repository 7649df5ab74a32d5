package app.bookmark;

import com.seldetra.sleipnir.tab.TabGroup;

public final class Ids {
    private Ids() {
    }

    /** The tab index offset places after the group's selected tab (1: right after it). */
    public static int nextId(int offset, TabGroup group) {
        return group.selectedIndex + offset;
    }
}
