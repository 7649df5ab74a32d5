/*
 * Share dialog that sends edited text, optionally with the active tab's URL, to the targets
 * ConnectManager returns for share. updateCount alone decides OK's state. It is called from the
 * text watcher, the link toggle and the LayoutTask1 count callback, and combines hasRoom with a
 * remaining-character check built from per-service limits in the manager's config. The layout task
 * runs once and stays registered with ConnectManager until onDestroy. The send runs on the shared
 * executor after finish has been called.
 */
package com.seldetra.sleipnir.connect;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.json.Dict;

import app.http.ExecutorHolder;
import app.http.ViewUtils2;
import app.media.BaseActivity;
import com.seldetra.sleipnir.status.StatusHolder;
import com.seldetra.sleipnir.tab.TabManager;

import com.seldetra.sleipnir.R;

/**
 * シェア画面 - 本文、URL編集
 */
public class ConnectShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appState.ensureMainActivity()) {
            finish();
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.connect_share_activity);

        LinearLayout appsLayout = (LinearLayout)findViewById(R.id.web_apps_layout);
        countText = (TextView)findViewById(R.id.count_text);

        textEdit = (EditText)findViewById(R.id.text_edit);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });

        linkToggle = (ToggleButton)findViewById(R.id.link_toggle);
        linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCount();
            }
        });

        okButton = findViewById(R.id.ok_button);
        ConnectManager manager = ConnectManager.getInstance();
        layoutTask = new LayoutTask1(manager, appsLayout, new ConnectManager.CountListener() {
            @Override
            public void onCountChanged(int count) {
                hasRoom = (count > 0);
                updateCount();
            }
        });
        layoutTask.run();
        manager.addOnChangeListener(layoutTask);

        // OKをタップ
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                // The URL is read on the UI thread at tap time. With the link toggle off it stays
                // null, and the send carries text only.
                final String url = (linkToggle.isChecked()
                        ? TabManager.instance.getActiveTab().model.url
                        : null);

                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ConnectManager manager = ConnectManager.getInstance();
                        String text = textEdit.getText().toString();
                        StatusHolder.begin();
                        int value = StatusHolder.current.value;
                        StatusHolder.end();
                        // The destinations and settings come from getTargets and getOptions for
                        // share, and report ties the result back to this activity.
                        com.seldetra.common.connect.ConnectClient.Holder.getInstance()
                                .send("share", manager.getTargets("share"), manager.getOptions("share"),
                                        text, url)
                                .report(ConnectShareActivity.this);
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

        // Prefilling with the tab title fires the watcher, so the remaining count and OK's state
        // are set before any typing.
        textEdit.setText(TabManager.instance.getActiveTab().model.title);

        layoutDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed screen's list no longer follows the manager's changes.
        ConnectManager.getInstance().removeOnChangeListener(layoutTask);
    }

    /** レイアウトを整える */
    private void layoutDialog() {
        ConnectManager.adjustLayout(findViewById(R.id.dialog_layout));
    }

    /** 残り文字数を表示し、OKボタンの有効・無効を切り替える */
    private void updateCount() {
        ConnectManager manager = ConnectManager.getInstance();
        boolean isLink = linkToggle.isChecked();
        // A count of -1 stands for no limit found. Each enabled service with a positive limit
        // lowers the count to the smallest such limit.
        int count = -1;
        int limit = 0;
        for (Dict feature : ViewUtils2.asObjects(ViewUtils2.getArray("share", manager.config))) {
            String appTitle = ViewUtils2.getString(feature, "name", null);
            int featureCount = ViewUtils2.getInt(feature, "limit", -1);
            if ((featureCount > 0) && manager.isEnabled(appTitle)) {
                count = ((count > 0) ? Math.min(count, featureCount) : featureCount);
            }

            // With the link on, the largest surl_limit over all listed services, enabled or not,
            // is reserved for the URL.
            if (isLink) {
                limit = Math.max(limit, ViewUtils2.getInt(feature, "surl_limit", 0));
            }
        }
        // Worked example: enabled limits of 140 and 500 give a count of 140. With the link on and
        // surl_limit values of 23 and 0, the count becomes 117. Typing 120 characters then leaves
        // -3, shown in the over-limit color, and OK is disabled.
        count -= limit;

        boolean isValid = true;
        // A count of zero or below hides the counter and skips the length check, leaving OK to
        // depend on hasRoom alone. This happens when no enabled service has a limit, or when the
        // URL reserve uses the whole limit (23 - 23 = 0).
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);

            int remaining = count - textEdit.length();
            isValid = (remaining >= 0);
            countText.setText(String.valueOf(remaining));
            countText.setTextColor(isValid ? 0xff62a7e2 : 0xffff0000);
        }
        else {
            countText.setVisibility(View.GONE);
        }

        okButton.setEnabled(hasRoom && isValid);
    }

    private Runnable layoutTask;
    private EditText textEdit;
    private ToggleButton linkToggle;
    private TextView countText;
    private View okButton;
    /**
     * Starts false, so OK stays disabled until the count callback reports a count above zero.
     */
    private boolean hasRoom = false;
}
