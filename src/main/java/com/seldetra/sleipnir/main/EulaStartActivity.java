package com.seldetra.sleipnir.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.bookmark.DispatchClickListener;
import app.media.BaseActivity;

import com.seldetra.sleipnir.R;

/**
 * First screen of a fresh install, or of an update that needs the new terms accepted
 * (extra IS_UPDATE_MODE). Its button opens EulaActivity (request code 101); only an accepted EULA
 * returns RESULT_OK to MainActivity, anything else returns cancelled.
 */
public final class EulaStartActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_start_activity);
        boolean updateMode = getIntent().getBooleanExtra("IS_UPDATE_MODE", false);
        ((TextView) findViewById(R.id.eula_start_message)).setText(updateMode ? R.string.eula_start_message_update : R.string.eula_start_message);
        findViewById(R.id.eula_start_button).setOnClickListener(new DispatchClickListener(4, this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 101) return;
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
