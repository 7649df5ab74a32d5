/*
 * Base class for preference-screen fragments that exposes the shared AppController and forwards
 * each lifecycle override to the superclass. The only non-final hooks are onPause, onResume and
 * onCreatePreferences. onCreatePreferences is empty here, so a subclass adds its preferences by
 * overriding it. onPrepareOptionsMenu is empty and final, so no subclass can change the menu at
 * that step.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Like BaseFragment, each override only calls the superclass. Only onPause and onResume remain
 * overridable. Subclasses add their preferences in onCreate.
 */
public class BaseDialogFragment extends PreferenceFragmentCompat {
    public static final AppController appState = AppController.INSTANCE;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
