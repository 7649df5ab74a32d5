package com.seldetra.sleipnir.slex;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import base.AppState;
import app.media.BaseActivity;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import common.IndexedTask;

import app.events.EventBus;

import ui.IndexedClickListener;

import userscript.TabObserver;

public class SlexPanelActivity extends BaseActivity {

    public LinearLayout panel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState appState = BaseActivity.appState;
        // Leaves before setContentView, so panel stays null. Android skips onResume after finish()
        // in onCreate.
        if (appState.isUnavailable()) {
            finish();
            return;
        }
        setContentView(2131493098);
        this.panel = (LinearLayout) findViewById(R.id.slex_panel);
        // A clickable panel consumes its own touches, so they do not fall through to the views
        // underneath.
        this.panel.setClickable(true);
        ((FrameLayout) findViewById(R.id.slex_header)).setOnClickListener(new IndexedClickListener(7, this));
        Tab tab = TabManager.instance.getCurrentTab();
        // The observer task is queued only when a current tab exists.
        if (tab != null) {
            TabObserver observer = tab.tabObserver;
            observer.enqueue(new IndexedTask(observer, this, 28, false), -1);
        }
        appState.mainActivity.alignPanel(this.panel);
        // Zero animations make the panel appear in place. finish() does the same on close.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pending events are flushed while the panel is leaving the foreground.
        EventBus.instance.flushPending();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BaseActivity.appState.mainActivity.alignPanel(this.panel);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View view = this.panel;
        // The null check covers the early-finish path in onCreate, where no layout was set.
        if (view != null) {
            view.requestLayout();
            AppState appState = BaseActivity.appState;
            appState.mainActivity.uiController.view.invalidate();
            appState.mainActivity.alignPanel(this.panel);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
