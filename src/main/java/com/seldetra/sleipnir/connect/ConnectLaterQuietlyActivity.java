/*
 * Quiet variant of the read-later screen. It shows a layout for one second, then closes and sends
 * the active tab's title and URL through readLater on the shared executor, reporting the result
 * against this activity.
 */
package com.seldetra.sleipnir.connect;

import android.os.Bundle;

import app.http.ExecutorHolder;
import app.http.ViewUtils2;
import app.media.BaseActivity;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.Tab;

import com.seldetra.sleipnir.R;

/**
 * ページのタイトルとURLを送る画面 - quietly版
 */
public class ConnectLaterQuietlyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appState.ensureMainActivity()) {
            finish();
            return;
        }

        setContentView(R.layout.connect_later_quietly_activity);

        ViewUtils2.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The tab is read inside the background task, after the delay, so the
                        // title and URL are those of whichever tab is active at that moment.
                        Tab state = TabManager.instance.getActiveTab();
                        ConnectManager.getInstance().readLater(state.model.title, state.model.url)
                                .report(ConnectLaterQuietlyActivity.this);
                    }
                });
            }
        }, 1000L);
    }

    /**
     * The empty override keeps Back from closing the screen during the one-second wait.
     */
    @Override
    public void onBackPressed() {
        // バックキーを無効にする
    }
}
