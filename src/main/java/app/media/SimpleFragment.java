/*
 * Fragment base that exposes the shared AppController through appState, for subclasses that need
 * to replace more lifecycle steps than BaseFragment allows, such as start, stop and view
 * destruction.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

/**
 * These are the same overrides as BaseFragment, but only onActivityCreated, onAttach and onDetach
 * are final, so subclasses may replace the rest.
 */
public class SimpleFragment extends Fragment {
    /**
     * Reading AppController.INSTANCE here initializes AppController when this class loads.
     */
    public static final AppController appState = AppController.INSTANCE;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empty by default, but unlike BaseFragment's version a subclass may override it to adjust the
     * menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
