/*
 * Dialog that captures the active tab's WebView and saves the image under a user-edited title
 * through ConnectManager.save. OK is enabled only when two conditions hold at once: hasRoom, set
 * by the LayoutTask4 count callback, and a non-empty title. The text watcher and the count
 * callback compute the same expression, so a change to either one updates the button. The layout
 * task runs once and stays registered with ConnectManager until onDestroy. OK captures and saves
 * in ViewUtils2's doInBackground, and the Runnable that method returns closes the screen and
 * reports success or failure.
 */
package com.seldetra.sleipnir.connect;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.seldetra.common.CaptureUtils;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.media.BaseActivity;
import app.media.Constants;
import com.seldetra.sleipnir.tab.TabManager;

import com.seldetra.sleipnir.R;

/**
 * ページのキャプチャを保存する画面
 */
public class ConnectSaveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appState.ensureMainActivity()) {
            finish();
            return;
        }

        // Asks for the soft keyboard to be shown with the screen, since the title field is meant
        // to be edited right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.connect_save_activity);

        LinearLayout appsLayout = (LinearLayout)findViewById(R.id.web_apps_layout);

        final ToggleButton quietlyToggle = (ToggleButton)findViewById(R.id.quietly_toggle);
        quietlyToggle.setChecked(Constants.defaultInstance.connectSaveQuietly.getValue());

        final EditText titleEdit = (EditText)findViewById(R.id.title_edit);

        final View okButton = findViewById(R.id.ok_button);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the hasRoom field, not a copy, so it always sees the latest count from the
                // layout callback.
                okButton.setEnabled(hasRoom && (titleEdit.length() > 0));
            }
        });

        final ConnectManager manager = ConnectManager.getInstance();
        layoutTask = new LayoutTask4(manager, appsLayout, new ConnectManager.CountListener() {
            @Override
            public void onCountChanged(int count) {
                // Example: a count of 0 keeps OK disabled even with a title typed, while a count
                // of 2 with a one-character title enables it.
                hasRoom = (count > 0);
                okButton.setEnabled(hasRoom && (titleEdit.length() > 0));
            }
        });
        layoutTask.run();
        manager.addOnChangeListener(layoutTask);

        // OKをタップ
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick itself never calls finish. The screen closes only from the Runnable that
                // doInBackground returns, so it stays up while the capture and save are prepared.
                new ViewUtils2(ConnectSaveActivity.this, R.string.saving_) {

                    @Override
                    public Runnable doInBackground() {
                        Runnable task;
                        byte[] image = CaptureUtils.capture(TabManager
                                .instance.getActiveTab().model.view.webView);
                        // A null image means the capture failed. Nothing is saved, and the quietly
                        // toggle is not stored, so the saved preference is left unchanged.
                        if (image == null) {
                            task = new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    ViewUtils2.showToast(ConnectSaveActivity.this,
                                            "WebView could not be captured");
                                }
                            };
                        }
                        else {
                            // The typed title gets a .png suffix, so a title of page is saved as
                            // page.png.
                            final com.seldetra.common.connect.ResultTask resultTask
                                    = ConnectManager.getInstance().save(titleEdit.getText().toString() + ".png", image);
                            Constants.defaultInstance.connectSaveQuietly.setValue(quietlyToggle.isChecked());
                            task = new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    resultTask.report(ConnectSaveActivity.this);
                                }
                            };
                        }
                        return task;
                    }
                };
            }
        });

        // CANCELをタップ
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setting the default title fires the watcher, so OK's state is computed before the user
        // types. setSelection with the end first and 0 second spans the whole default title.
        titleEdit.setText(ConnectManager.getInstance().getDefaultTitle());
        titleEdit.setSelection(titleEdit.length(), 0);

        updateLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed screen's list no longer follows the manager's changes.
        ConnectManager.getInstance().removeOnChangeListener(layoutTask);
    }

    /** レイアウトを整える */
    private void updateLayout() {
        // On a tablet or in landscape the strap image is shown. On a portrait phone it is removed
        // from the layout to leave room.
        boolean isWide = AppUtils.isTablet() || AppUtils.isLandscape();
        findViewById(R.id.strap_image).setVisibility(isWide ? View.VISIBLE : View.GONE);
        ConnectManager.adjustLayout(findViewById(R.id.middle_layout));
    }

    /**
     * Starts false, so OK stays disabled until the count callback reports a count above zero.
     */
    private boolean hasRoom = false;

    private Runnable layoutTask;
}
