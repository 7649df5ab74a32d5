package com.seldetra.sleipnir.tab;

public final class TabHolder {
    public final WebTab tab;
    public final TouchGestureHandler tabEvents;

    public TabHolder(WebTab tab) {
        this.tab = tab;
        tabEvents = new TouchGestureHandler(tab);
    }
}
