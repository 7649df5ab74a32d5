/*
 * Pairs an owner object with a mutable closing flag that isClosing reports. The MainActivity
 * constructor sets closing to false, the BottomSheetBehavior constructor takes it as given, and
 * the Object constructor leaves it at the default false.
 */
package app.main.listeners;

import com.seldetra.sleipnir.main.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Holds the MainActivity as owner for the tab classes.
 */
public final class MenuPresenterCallback {

    public final Object owner;

    public boolean closing;

    public MenuPresenterCallback(final MainActivity owner) {
        this.owner = owner;
        closing = false;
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

}
