/*
 * Shows a panel activity whose layout is positioned by the main activity. When a tab is active, it
 * has that tab's script registry collect and run scripts with a dispatch task bound to this panel.
 * It closes at once when appState.ensureMainActivity() returns true. The panel is repositioned on
 * create, resume and focus change, pending events are flushed on pause, and the open and close
 * animations are turned off.
 */
package com.seldetra.sleipnir.slex;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.media.AppController;
import app.media.BaseActivity;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import app.ui.DispatchRunnable;

import app.events.EventBus;

import app.bookmark.DispatchClickListener;

import userscript.ScriptRegistry;

public class SlexPanelActivity extends BaseActivity {

    public LinearLayout panel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController appState = BaseActivity.appState;
        // This check comes before setContentView, so a true result finishes without inflating the
        // layout and leaves panel null.
        if (appState.ensureMainActivity()) {
            finish();
            return;
        }
        setContentView(2131493098);
        this.panel = (LinearLayout) findViewById(R.id.slex_panel);
        this.panel.setClickable(true);
        ((FrameLayout) findViewById(R.id.slex_header)).setOnClickListener(new DispatchClickListener(7, this));
        Tab tab = TabManager.instance.getActiveTab();
        if (tab != null) {
            ScriptRegistry observer = tab.tabObserver;
            // The dispatch task is built with code 28 and false, and the registry call gets -1.
            // Both are passed through as they stand.
            observer.collectAndRun(new DispatchRunnable(observer, this, 28, false), -1);
        }
        appState.mainActivity.positionLayout(this.panel);
        // Zero animation resources turn off the opening transition. finish() does the same for
        // closing.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pending EventBus events are flushed each time the panel leaves the foreground.
        EventBus.instance.flushPending();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BaseActivity.appState.mainActivity.positionLayout(this.panel);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View view = this.panel;
        // panel is still null if onCreate returned early, so focus changes then skip the relayout.
        if (view != null) {
            view.requestLayout();
            AppController appState = BaseActivity.appState;
            // The main container is invalidated before the panel is repositioned, so both are
            // redrawn after the focus change.
            appState.mainActivity.uiController.container.invalidate();
            appState.mainActivity.positionLayout(this.panel);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
