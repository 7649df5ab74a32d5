/*
 * Dialog that sends the active tab's title and URL to connected services through readLater, with a
 * toggle that remembers whether later sends run quietly. A LayoutTask3 fills the app list and
 * reports a count, and OK is enabled only while that count is above zero. The task runs once and
 * is then registered with ConnectManager, so the list follows changes until onDestroy unregisters
 * it. OK stores the toggle, closes the screen, and runs readLater on the shared executor,
 * reporting the result against this activity.
 */
package com.seldetra.sleipnir.connect;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.http.ExecutorHolder;
import app.media.BaseActivity;
import app.media.Constants;
import com.seldetra.sleipnir.tab.TabManager;

import com.seldetra.sleipnir.R;

/**
 * ページのタイトルとURLを送る画面
 */
public class ConnectLaterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ensureMainActivity returns true, the screen finishes at once and none of the views
        // or listeners below are set up.
        if (appState.ensureMainActivity()) {
            finish();
            return;
        }

        // The title is captured here, at creation, so a later change on the tab is not sent. The
        // URL, by contrast, is read when OK is tapped.
        final String title = TabManager.instance.getActiveTab().model.title;

        setContentView(R.layout.connect_later_activity);

        LinearLayout appsLayout = (LinearLayout)findViewById(R.id.web_apps_layout);

        final ToggleButton quietlyToggle = (ToggleButton)findViewById(R.id.quietly_toggle);
        quietlyToggle.setChecked(Constants.defaultInstance.connectLaterQuietly.getValue());

        ((TextView)findViewById(R.id.title_text)).setText(title);

        final View okButton = findViewById(R.id.ok_button);
        ConnectManager manager = ConnectManager.getInstance();
        layoutTask = new LayoutTask3(manager, appsLayout, new ConnectManager.CountListener() {
            @Override
            public void onCountChanged(int count) {
                okButton.setEnabled(count > 0);
            }
        });
        // Running the task once before registering it fills the list and sets OK's initial enabled
        // state.
        layoutTask.run();
        manager.addOnChangeListener(layoutTask);

        // OKをタップ
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.defaultInstance.connectLaterQuietly.setValue(quietlyToggle.isChecked());

                finish();

                final String url = TabManager.instance.getActiveTab().model.url;
                // readLater runs off the UI thread after finish has been called, and report ties
                // its result back to this activity.
                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ConnectManager.getInstance().readLater(title, url).report(ConnectLaterActivity.this);
                    }
                });
            }
        });

        // CANCELをタップ
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the dialog layout for the new size or orientation, because this activity
        // receives the change instead of being recreated.
        layoutDialog();
    }

    /** レイアウトを整える */
    private void layoutDialog() {
        ConnectManager.adjustLayout(findViewById(R.id.dialog_layout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed screen's list no longer follows the manager's changes.
        ConnectManager.getInstance().removeOnChangeListener(layoutTask);
    }

    private Runnable layoutTask;
}
