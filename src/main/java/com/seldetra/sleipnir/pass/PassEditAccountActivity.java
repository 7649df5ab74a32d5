package com.seldetra.sleipnir.pass;

import android.os.Bundle;

import com.seldetra.sleipnir.R;

import app.media.BaseActivity;
import app.pass.settings.PassEditAccountClickListener;

/**
 * Account editing: the current password, a new password twice and a new mail address, plus the
 * button that unlinks this device from the account.
 */
public class PassEditAccountActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_edit_account);
        findViewById(R.id.edit_account_button).setOnClickListener(new PassEditAccountClickListener(this, 0));
        findViewById(R.id.unbind_account_button).setOnClickListener(new PassEditAccountClickListener(this, 1));
    }
}
