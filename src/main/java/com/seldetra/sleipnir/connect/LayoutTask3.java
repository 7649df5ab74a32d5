package com.seldetra.sleipnir.connect;

import android.widget.LinearLayout;

/** The app list of the later screen (see LayoutTask1). */
public final class LayoutTask3 extends LayoutTask1 {
    public LayoutTask3(ConnectManager manager, LinearLayout layout, ConnectManager.CountListener listener) {
        super(manager, layout, listener, "later");
    }
}
