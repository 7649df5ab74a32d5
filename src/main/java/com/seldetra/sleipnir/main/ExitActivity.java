package com.seldetra.sleipnir.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import app.favicon.GroupedActionRunnable;
import app.http.ExecutorHolder;
import app.media.BaseActivity;

/**
 * Exit screen, started by MainActivityTask 2 once the app is marked paused. It shows a black
 * screen while the exit sequence (GroupedActionRunnable 2) runs the clean-up the settings ask for;
 * the sequence finishes this activity last, and that ends the process.
 */
public final class ExitActivity extends BaseActivity {
    public static int state;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
        ExecutorHolder.executor.execute(new GroupedActionRunnable(2, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
