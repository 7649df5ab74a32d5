/*
 * Settings page that is not a preference list: it inflates the licenses layout, writes the app's
 * version name into it and attaches click listeners to two of its views. The page title is swapped
 * in and restored by BaseSettingsFragment's onStart and onStop.
 */
package com.seldetra.sleipnir.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldetra.sleipnir.R;

import app.bookmark.DispatchClickListener;
import app.http.AppUtils;
import app.pass.settings.NavigationClickListener;

public class LicensesFragment extends SettingsActivity.BaseSettingsFragment {
    public static final String LICENSE_FILES[] = {
            "license-google-material-design-icons.txt",
            "license-google-gson.txt",
            "license-google-code-prettify.txt",
            "license-materialtabstrip.txt",
            "license-afollestad-material-dialogs.txt",
            "license-jquery.txt",
            "license-bootstrap.txt",
            "license-xpath-js.txt",
            "license-apache-http.txt"
    };


    @Override
    public final int getTitleResId() {
        return R.string.licenses;
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.licenses, container, /*attachToRoot*/false);

        final TextView versionName = (TextView)view.findViewById(R.id.variable);
        // The version name is read again on every onCreateView, so a recreated view shows the
        // current value.
        versionName.setText(AppUtils.getVersionName());

        view.findViewById(R.id.license_index).setOnClickListener(new NavigationClickListener(2));
        // The listener is given this fragment, and a new listener is built for each new view.
        view.findViewById(R.id.oss_licenses).setOnClickListener(new DispatchClickListener(6, LicensesFragment.this));

        return view;
    }
}
