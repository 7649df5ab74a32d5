/*
 * Quiet variant of the capture screen. It captures the active tab's WebView on the shared executor
 * and saves the image as a PNG named after ConnectManager's default title, calling finish on both
 * paths. A failed capture shows a toast, and a successful one reports the save result against this
 * activity.
 */
package com.seldetra.sleipnir.connect;

import android.os.Bundle;

import com.seldetra.common.CaptureUtils;
import app.http.ExecutorHolder;
import app.http.ViewUtils2;
import app.media.BaseActivity;
import com.seldetra.sleipnir.tab.TabManager;

import com.seldetra.sleipnir.R;

/**
 * ページのキャプチャを保存する画面 - quietly版
 */
public class ConnectSaveQuietlyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appState.ensureMainActivity()) {
            finish();
            return;
        }

        setContentView(R.layout.connect_save_quietly_activity);

        ViewUtils2.post(new Runnable() {
            @Override
            public void run() {
                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The .png suffix is appended here, so a default title of page becomes
                        // page.png.
                        String title = ConnectManager.getInstance().getDefaultTitle() + ".png";
                        byte[] image = CaptureUtils.capture(TabManager.instance.getActiveTab().model.view.webView);
                        // A null image from CaptureUtils.capture means the capture failed, so no
                        // save is attempted.
                        if (image == null) {
                            finish();
                            ViewUtils2.showToast(ConnectSaveQuietlyActivity.this, "WebView could not be captured");
                        }
                        else {
                            com.seldetra.common.connect.ResultTask resultTask
                                    = ConnectManager.getInstance().save(title, image);
                            finish();
                            resultTask.report(ConnectSaveQuietlyActivity.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The empty override ignores Back, so the capture and save cannot be interrupted from the
     * keyboard.
     */
    @Override
    public void onBackPressed() {
        // バックキーを無効にする
    }
}
