/*
 * Plain Fragment base that gives subclasses the shared AppController through appState. Only
 * onPause and onResume can be overridden, so subclasses can hook into pause and resume while every
 * other lifecycle step runs unchanged.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

/**
 * Each override only calls the superclass. onPrepareOptionsMenu leaves the menu alone, and
 * most methods are final.
 */
public class BaseFragment extends Fragment {
    /**
     * Because this static field reads AppController.INSTANCE, loading BaseFragment initializes
     * AppController before any subclass code runs.
     */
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
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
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
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
