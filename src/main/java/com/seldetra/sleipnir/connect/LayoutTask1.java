package com.seldetra.sleipnir.connect;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Fills a Connect screen's app list with a check box for each app that takes the feature
 * (LayoutTask1: share, LayoutTask3: read later, LayoutTask4: save); checking one switches the app
 * on or off for every screen. The listener is told how many are on.
 */
public class LayoutTask1 implements Runnable {
    public final ConnectManager manager;
    public final LinearLayout layout;
    public final ConnectManager.CountListener listener;
    public final String feature;

    public LayoutTask1(ConnectManager manager, LinearLayout layout, ConnectManager.CountListener listener) {
        this(manager, layout, listener, "share");
    }

    LayoutTask1(ConnectManager manager, LinearLayout layout, ConnectManager.CountListener listener, String feature) {
        this.manager = manager;
        this.layout = layout;
        this.listener = listener;
        this.feature = feature;
    }

    @Override
    public final void run() {
        layout.removeAllViews();
        int count = 0;
        for (String app : manager.getApps(feature)) {
            CheckBox box = new CheckBox(layout.getContext());
            box.setText(app);
            box.setChecked(manager.isEnabled(app));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean on) {
                    manager.setEnabled(app, on);
                }
            });
            layout.addView(box);
            if (box.isChecked()) {
                count++;
            }
        }
        listener.onCountChanged(count);
    }
}
