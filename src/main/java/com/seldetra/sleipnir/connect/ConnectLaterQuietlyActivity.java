package com.seldetra.sleipnir.connect;

import android.os.Bundle;

import app.http.ExecutorHolder;
import app.media.BaseActivity;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.TabState;

import jp.co.fenrir.android.sleipnir_test.R;

/**
 * ページのタイトルとURLを送る画面 - quietly版
 */
public class ConnectLaterQuietlyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (guard.shouldFinish()) {
            finish();
            return;
        }

        setContentView(R.layout.connect_later_quietly_activity);

        // Waits 1000 ms, then closes and sends. The current tab is read on the executor at send
        // time.
        guard.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        TabState state = TabManager.getInstance().getCurrentTab();
                        ConnectManager.getInstance().readLater(state.page.title, state.page.url)
                                .report(guard.context);
                    }
                });
            }
        }, 1000L);
    }

    /**
     * Back is ignored so the screen stays until the delayed send closes it.
     */
    @Override
    public void onBackPressed() {
        // バックキーを無効にする
    }
}
