/*
 * Pairs a WebTab with a new ActionableItem built for that same tab.
 */
package com.seldetra.sleipnir.tab;

public final class TabHolder {
    public final WebTab tab;
    public final ActionableItem tabEvents;

    public TabHolder(WebTab tab) {
        this.tab = tab;
        tabEvents = new ActionableItem(tab);
    }
}
