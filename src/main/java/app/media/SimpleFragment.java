package app.media;

import android.view.Menu;

/**
 * These are the same overrides as BaseFragment, but only o, q and x are final, so subclasses may
 * replace the rest.
 */
public class SimpleFragment extends androidx.fragment.app.r_2 {
    public static final AppController appState = AppController.INSTANCE;

    @Override
    public void B() {
        E = true;
    }

    @Override
    public void C(Menu menu) {
    }

    @Override
    public void D() {
        E = true;
    }

    @Override
    public void F() {
        E = true;
    }

    @Override
    public void G() {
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
    public void v() {
        E = true;
    }

    @Override
    public void w() {
        E = true;
    }

    @Override
    public final void x() {
        E = true;
    }
}
