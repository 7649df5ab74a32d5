/*
 * Six chooser headings, each holding the string resource of its label; getLabel resolves it
 * through AppUtils.appContext on every call, so that context must be set before any label is asked
 * for.
 */
package app.actionable;

import app.http.AppUtils;

import com.seldetra.sleipnir.R;

/**
 * The headings the action chooser sorts the types under, in this order.
 */
public enum ActionableGroup {
    TAB(R.string.actionable_group_tab),
    PAGE(R.string.actionable_group_page),
    OPEN(R.string.actionable_group_open),
    SCREEN(R.string.actionable_group_screen),
    PANEL(R.string.actionable_group_panel),
    APP(R.string.actionable_group_app);

    public final int labelResId;

    ActionableGroup(int labelResId) {
        this.labelResId = labelResId;
    }

    public final CharSequence getLabel() {
        return AppUtils.appContext.getText(labelResId);
    }
}
