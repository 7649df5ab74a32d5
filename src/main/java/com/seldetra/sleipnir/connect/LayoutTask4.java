package com.seldetra.sleipnir.connect;

import android.widget.LinearLayout;

/** The app list of the save screen (see LayoutTask1). */
public final class LayoutTask4 extends LayoutTask1 {
    public LayoutTask4(ConnectManager manager, LinearLayout layout, ConnectManager.CountListener listener) {
        super(manager, layout, listener, "save");
    }
}
