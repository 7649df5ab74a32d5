package com.seldetra.sleipnir.pass;

import android.os.Bundle;

import com.seldetra.sleipnir.R;

import app.bookmark.DispatchClickListener;
import app.media.BaseActivity;

/**
 * Sign-up form: account ID, password twice and mail address. The button checks the input and
 * starts PassNewAccountTask; the activity finishes once the account exists.
 */
public class PassNewAccountActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_new_account);
        findViewById(R.id.new_account_button).setOnClickListener(new DispatchClickListener(5, this));
    }
}
