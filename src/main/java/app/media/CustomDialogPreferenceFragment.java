package app.media;

import android.os.Bundle;
import android.view.View;

import com.seldetra.sleipnir.CustomDialogPreference;

public final class CustomDialogPreferenceFragment extends TabFavicon {
    public final CustomDialogPreference preference;

    public CustomDialogPreferenceFragment(CustomDialogPreference p) {
        preference = p;

        // The preference key goes into the fragment arguments under "key".
        final Bundle args = new Bundle(1);
        args.putString("key", preference.l);
        S(args);
    }

    @Override
    public final View b0() {
        return preference.getDialogView();
    }

    /**
     * The positive flag becomes the preference's enabled state.
     */
    @Override
    public final void c0(boolean positive) {
        preference.setDialogEnabled(positive);
    }
}
