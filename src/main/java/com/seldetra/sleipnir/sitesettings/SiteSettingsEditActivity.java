/*
 * Shows and edits the WebView geolocation permission of one site origin, given in the launching
 * intent's "origin" extra. The saved state is read asynchronously through GeolocationPermissions
 * and mirrored into a checkbox and a status label. The checkbox and its text row toggle the same
 * state, saving it with allow or clear and then refreshing the label.
 */
package com.seldetra.sleipnir.sitesettings;

import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldetra.common.CaptureUtils;
import app.media.BaseActivity;

import com.seldetra.sleipnir.R;

public class SiteSettingsEditActivity extends BaseActivity {
    /**
     * Site origin whose permission is shown and changed, read once from the intent extras.
     */
    String origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Site settings cannot be edited in this state; close right away
        if (SiteSettingsState.isDisabled()) {
            finish();
            return;
        }

        setContentView(R.layout.site_setting_edit_activity);

        if (getIntent().hasExtra("origin")) {
            Bundle arg = getIntent().getExtras();
            origin = arg.getString("origin");
        }

        final GeolocationPermissions permissions = GeolocationPermissions.getInstance();
        if (permissions == null) {
            return;
        }

        ((TextView)findViewById(R.id.site_setting_site_url)).setText(CaptureUtils.toDisplayUrl(origin));

        final CheckBox geoCheckBox = (CheckBox)findViewById(R.id.geo_access_enabled_check);
        final TextView geoText = (TextView)findViewById(R.id.geoloaction_access_text);

        // The answer arrives later through this callback, so the checkbox and label keep their
        // layout state until it fires.
        permissions.getAllowed(origin, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                boolean allowed = (Boolean)value;
                geoCheckBox.setChecked(allowed);
                geoText.setText(allowed ? R.string.geolocation_access_enabled : R.string.geolocation_access_disabled);
            }
        });
        geoCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already flipped its checked state when onClick runs, so isChecked
                // is the value the user just chose.
                if(geoCheckBox.isChecked()){
                    permissions.allow(origin);
                }else{
                    // Unchecking removes the stored grant rather than saving a denial.
                    permissions.clear(origin);
                }
                geoText.setText(geoCheckBox.isChecked() ? R.string.geolocation_access_enabled : R.string.geolocation_access_disabled);
            }
        });
        findViewById(R.id.text_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row does not toggle the checkbox itself, so the state is flipped
                // here first.
                geoCheckBox.setChecked(!geoCheckBox.isChecked());
                if(geoCheckBox.isChecked()){
                    permissions.allow(origin);
                }else{
                    permissions.clear(origin);
                }
                geoText.setText(geoCheckBox.isChecked() ? R.string.geolocation_access_enabled : R.string.geolocation_access_disabled);
            }
        });
    }
}
