/*
 * Receives the tree Uri picked on Android Q and later and opens RestoreSettingsFragment with it
 * under the KEY_PARAM_TREE_URI argument. The fragment is shown in the activity that hosts the
 * listener's fragment.
 */
package app.appcache;

import android.net.Uri;
import android.os.Bundle;

import app.http.ResultCallback;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class DirectoryPickedCallback extends ResultCallback {
    public final RestoreClickListener listener;

    public DirectoryPickedCallback(RestoreClickListener restoreClickListener) {
        super();
        this.listener = restoreClickListener;
    }

    @Override
    public final void onResult(Object obj) {
        // The result must be a Uri, and the host activity must be a SettingsActivity; otherwise
        // the casts fail.
        Uri uri = (Uri)obj;
        androidx.fragment.app.Fragment fragment = new RestoreSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PARAM_TREE_URI", uri);
        fragment.setArguments(bundle);
        SettingsActivity settingsActivity = (SettingsActivity)this.listener.fragment.getActivity();
        settingsActivity.showFragment(fragment);
    }
}
