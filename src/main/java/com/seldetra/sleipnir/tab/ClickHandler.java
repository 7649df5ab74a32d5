package com.seldetra.sleipnir.tab;

import android.view.View;

/**
 * kind 0 finishes the group activity; any other kind adds a tab to the group.
 */
public final class ClickHandler implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public ClickHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            default: {
                final TabGroup group = (TabGroup)this.target;
                // Using the current size as index appends after the last tab; the home page is
                // loaded before select() is called.
                final Tab tab = group.createTab(group.tabs.size());
                tab.loadHomePage();
                tab.select();
                return;
            }
            case 0: {
                ((GroupActivity)this.target).finish();
                return;
            }
        }
    }
}
