/*
 * Long-click listener used in several places, where kind decides what first and second hold. Kind
 * 0 posts task 21 on a view unless the active tab is blank. Kind 1 opens a URL in a new tab unless
 * the contents frame saw the touch move. Kinds 2 to 4 run a search. Kind 5 and the default
 * register the alternate action stored under AA_ALT_ACTION in an item's settings. Every branch
 * returns true except the two early refusals, which return false so the long press is not
 * consumed.
 */
package app.browser.overlay;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.adblock.BackgroundTask;
import app.config.AppConfig;
import app.core.AppComponents;
import app.actionable.CustomButtonData;
import app.actionable.PanelActionable;
import app.actionable.PanelBase;
import app.json.Dict;
import app.http.ViewUtils2;
import app.search.SearchEngine;
import app.search.SuggestionController;
import app.search.SuggestionPanel;

import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

public final class MultiLongClickHandler implements View.OnLongClickListener {
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * Kind 1 form: first is the OverlayLayer whose contents frame is checked for movement, and
     * second is the URL to open.
     */
    public MultiLongClickHandler(OverlayLayer owner, String url) {
        this.kind = 1;
        this.first = owner;
        this.second = url;
    }

    /**
     * The arguments cross over: the parameter named first is stored in second, and the one named
     * second is stored in first. For kind 2, for example, callers pass the SuggestionPanel first
     * and the query string last.
     */
    public MultiLongClickHandler(Object first, int kind, Object second) {
        this.kind = kind;
        this.second = first;
        this.first = second;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                if (TabManager.instance.getActiveTab().isBlank()) {
                    return false;
                }
                BackgroundTask task = new BackgroundTask(21, this);
                ((View) first).post(task);
                return true;
            case 1: {
                // If the touch moved, the press counts as a drag and is not consumed.
                if (((OverlayLayer) first).host.contentsFrame.touchMoved) {
                    return false;
                }
                int level = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                TabManager.instance.openNewTab((String) second);
                return true;
            }
            case 2:
                ((SuggestionPanel) second).activity.search((String) first);
                return true;
            case 3:
                ((SuggestionController) second).activity.search((String) first);
                return true;
            case 4:
                WebSearchActivity activity = (WebSearchActivity) second;
                // Searches the activity's current input text with the engine held in first.
                WebSearchActivity.searchWithEngine(activity.searchInput.getText().toString(), (SearchEngine) first, activity);
                // Starting a provider search clears minimizeWhenBack on the activity.
                activity.minimizeWhenBack = false;
                return true;
            case 5: {
                Object type = PanelBase.DEFAULT_TYPE;
                Dict data = ((PanelActionable) second).settings;
                // If the item's settings hold no AA_ALT_ACTION dict, an empty one is created and
                // stored there. With null settings the dict stays null.
                Dict dict = ViewUtils2.getDict("AA_ALT_ACTION", data);
                if (dict == null && data != null) {
                    dict = new Dict();
                    data.put("AA_ALT_ACTION", dict);
                }
                PanelBase panelBase = new PanelBase(dict);
                // A dict with no type yields no action, and register is skipped.
                if (!panelBase.hasType()) {
                    panelBase = null;
                }
                if (panelBase != null) {
                    panelBase.register();
                }
                int level = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                Runnable r = (Runnable) first;
                // first is an optional Runnable that runs after registration; null is skipped.
                if (r != null) {
                    r.run();
                }
                return true;
            }
            default: {
                // Gives haptic feedback, then closes the panel by running first unless the
                // button's settings set PC_KEEP_PANEL_OPENED, which defaults to false. This branch
                // runs the Runnable before registering, while kind 5 runs it after.
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                CustomButtonData action2 = (CustomButtonData) second;
                if (!ViewUtils2.getBoolean(action2.settings, "PC_KEEP_PANEL_OPENED", false)) {
                    ((Runnable) first).run();
                }
                Object altType = PanelBase.DEFAULT_TYPE;
                Dict altData = action2.settings;
                Dict altDict = ViewUtils2.getDict("AA_ALT_ACTION", altData);
                if (altDict == null && altData != null) {
                    altDict = new Dict();
                    altData.put("AA_ALT_ACTION", altDict);
                }
                PanelBase panelBase2 = new PanelBase(altDict);
                if (!panelBase2.hasType()) {
                    panelBase2 = null;
                }
                if (panelBase2 != null) {
                    panelBase2.register();
                }
                int level = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                return true;
            }
        }
    }
}
