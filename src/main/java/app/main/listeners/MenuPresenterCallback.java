package app.main.listeners;

import androidx.appcompat.widget.ActionMenuView;

import com.seldetra.sleipnir.main.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import f.O_2;

/**
 * The constructor used decides how owner is cast later: b and l expect an O_2, handleTextInput an
 * L.i_2.
 */
public final class MenuPresenterCallback
        implements l.A_2 {

    public final Object owner;

    public boolean closing;

    public MenuPresenterCallback(final MainActivity owner) {
        this.owner = owner;
        closing = false;
    }

    public MenuPresenterCallback(final L.i_2 owner, final boolean closing) {
        this(owner);
        this.closing = closing;
    }

    public MenuPresenterCallback(final BottomSheetBehavior owner, final boolean closing) {
        this.owner = owner;
        this.closing = closing;
    }

    public MenuPresenterCallback(final Object owner) {
        this.owner = owner;
    }

    public final boolean isClosing() {
        return closing;
    }

    @Override
    public final void b(final l.n_2 menu, final boolean allMenusAreClosing) {
        // A call made while an earlier one is still running returns at once. The flag is reset
        // only after onPanelClosed returns, so an exception before that leaves it set.
        if (closing) return;
        closing = true;
        final O_2 window = (O_2) owner;
        final m.j_2 actionMenuPresenter;
        final ActionMenuView mMenuView = window.q.a.a;
        if (mMenuView != null && (actionMenuPresenter = mMenuView.t) != null) {
            actionMenuPresenter.g();
            final l.z_2 popupMenu = actionMenuPresenter.t;
            if (popupMenu != null && popupMenu.b()) popupMenu.j.dismiss();
        }
        window.r.onPanelClosed(108, menu);
        closing = false;
    }

    public final boolean handleTextInput(final CharSequence text, final int defaultCharTimeout) {

        // Rejects a null text, a negative count, or a count longer than the text.
        if (text == null || defaultCharTimeout < 0 || text.length() - defaultCharTimeout < 0) throw new IllegalArgumentException();

        final L.i_2 m;

        if ((m = (L.i_2) owner) == null) return isClosing();

        // Result 0 maps to true and 1 to false. Any other result, or a null owner, falls back to
        // the closing flag.
        switch (m.a(text, defaultCharTimeout)) {
        case 0:
            return true;
        case 1:
            return false;
        default:
            return isClosing();
        }

    }

    @Override
    public final boolean l(final l.n_2 menu) {
        ((O_2) owner).r.onMenuOpened(108, menu);
        return true;
    }

}
