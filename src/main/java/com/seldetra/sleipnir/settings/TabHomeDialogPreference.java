/*
 * Dialog preference for the home URL. getDialogView fills an EditText with
 * Constants.defaultInstance.homeUrl and wires two buttons to TabHomeClickListener.
 * setDialogEnabled saves the field's text only on a positive result, so cancelling leaves the
 * stored URL unchanged.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.seldetra.sleipnir.CustomDialogPreference;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.TabManager;

import app.media.Constants;
import app.sync.TabHomeClickListener;

public class TabHomeDialogPreference extends CustomDialogPreference {
    /**
     * Set by getDialogView. It must exist before setDialogEnabled reads it.
     */
    public EditText homeUrlInput;

    public TabHomeDialogPreference(Context context, AttributeSet _attrs) {
        super(context, _attrs);
    }


    @Override
    public final View getDialogView() {
        View dialog = DEFAULT_VALUE.inflateView(R.layout.tab_home_dialog);

        homeUrlInput = (EditText)dialog.findViewById(R.id.home_url_input);
        {
            String homeUrl = Constants.defaultInstance.homeUrl.getValue();
            homeUrlInput.setText(homeUrl);
        }

        dialog.findViewById(R.id.set_empty).setOnClickListener(new TabHomeClickListener(this, 0));
        // The set-current button is disabled while the active tab is blank.
        // TabManager.instance.getActiveTab() must not return null here.
        dialog.findViewById(R.id.set_current).setEnabled(!TabManager.instance.getActiveTab().isBlank());
        dialog.findViewById(R.id.set_current).setOnClickListener(new TabHomeClickListener(this, 1));

        return dialog;
    }


    @Override
    public final void setDialogEnabled(boolean positiveResult) {
        if (positiveResult) {
            // The text is saved exactly as typed, so an empty field stores an empty URL.
            Constants.defaultInstance.homeUrl.setValue(homeUrlInput.getText().toString());
        }
    }
}
