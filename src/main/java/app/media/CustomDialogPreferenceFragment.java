/*
 * Uses a CustomDialogPreference's own view as the dialog body and passes whether the positive
 * button closed the dialog to setDialogEnabled. The no-argument constructor, used when the
 * fragment is recreated, leaves preference null. pref() then falls back to getPreference(), which
 * finds the preference by the "key" argument that the other constructor stores.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.seldetra.sleipnir.CustomDialogPreference;

public final class CustomDialogPreferenceFragment extends PreferenceDialogFragmentCompat {
    public final CustomDialogPreference preference;

    public CustomDialogPreferenceFragment() {
        preference = null;
    }

    public CustomDialogPreferenceFragment(CustomDialogPreference p) {
        preference = p;

        final Bundle args = new Bundle(1);
        args.putString("key", preference.getKey());
        setArguments(args);
    }

    @Override
    public final View onCreateDialogView(Context context) {
        return pref().getDialogView();
    }

    private CustomDialogPreference pref() {
        return preference != null ? preference : (CustomDialogPreference) getPreference();
    }

    @Override
    public final void onDialogClosed(boolean positive) {
        pref().setDialogEnabled(positive);
    }
}
