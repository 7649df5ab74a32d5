package app.media;

import android.view.Menu;

/**
 * Each override only sets E to true without calling the superclass. C leaves the menu alone, and
 * most methods are final.
 */
public class BaseFragment extends androidx.fragment.app.r_2 {
    public static final AppController appState = AppController.INSTANCE;

    @Override
    public void B() {
        E = true;
    }

    @Override
    public final void C(Menu menu) {
    }

    @Override
    public void D() {
        E = true;
    }

    @Override
    public final void F() {
        E = true;
    }

    @Override
    public final void G() {
        E = true;
    }

    @Override
    public final void o() {
        E = true;
    }

    @Override
    public final void q() {
        E = true;
    }

    @Override
    public final void v() {
        E = true;
    }

    @Override
    public final void w() {
        E = true;
    }

    @Override
    public final void x() {
        E = true;
    }
}
