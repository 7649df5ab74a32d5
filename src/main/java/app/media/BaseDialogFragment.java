package app.media;

import android.view.Menu;

/**
 * Like BaseFragment, each override only sets E to true. Only B and D remain overridable.
 */
public class BaseDialogFragment extends e0.m_2 {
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
    public final void x() {
        E = true;
    }
}
