package app.menu;

import app.actionable.CustomButtonAdapter;
import app.actionable.CustomButtonStore;

/**
 * Kind 16: a button of the list changed (target the CustomButtonAdapter), so the list is marked
 * for saving and redrawn. Kind 17: the store (target) loads its file.
 */
public final class ContextMenuListener implements Runnable {
    public final int kind;
    public final Object target;

    public ContextMenuListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                CustomButtonAdapter adapter = (CustomButtonAdapter) target;
                adapter.fragment.dirty = true;
                adapter.notifyDataSetChanged();
                return;
            }
            default:
                ((CustomButtonStore) target).load();
                return;
        }
    }
}
