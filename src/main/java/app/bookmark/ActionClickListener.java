/*
 * Carries out one of several click actions, selected by the type number given at construction. The
 * fields data and owner are untyped, and their meaning changes with the type. Several branches
 * open dialogs whose buttons go to DialogActionListener or DispatchRunnable with a code and this
 * listener, so that follow-up work reads these same fields. Other branches toggle a favourite
 * label, run a script callback, start a web search, open a URL or close a panel.
 */
package app.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.actionable.PanelActionable;
import app.actionable.PanelBase;
import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.OverlayLayer;
import app.dialog.AlertParams;
import androidx.fragment.app.FragmentActivity;
import app.dialog.AlertDialogBuilder;
import app.gesture.ChoiceSettingRow;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.media.BaseActivity;
import app.media.SimpleFragment;
import app.main.listeners.OverlayHolder;
import app.pass.settings.PassLoginFragment;
import app.search.SearchEngine;
import app.search.SearchEngineRegistry;
import app.ui.DispatchRunnable;
import com.seldetra.sleipnir.slex.SlexPanelActivity;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.websearch.WebSearchActivity;
import userscript.ScriptCallback;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Any value not matched there falls through to the
     * panel-closing default.
     */
    public final int type;
    public final Object data;
    public final Object owner;

    /**
     * Argument order is data, type, owner; the four-argument constructor below takes owner first.
     */
    public ActionClickListener(final Object argData, final int argType, final Object argOwner) {
        this.type = argType;
        this.data = argData;
        this.owner = argOwner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
        case 0: {
            final BaseActivity activity = BookmarkItem.inflater.currentActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(2131820619);
            // Case 0: the dialog lists the adapter's rows and cannot be cancelled. OK is routed
            // back to this listener through DialogActionListener code 4.
            builder.setAdapter((ItemListAdapter) this.data, null);
            builder.setPositiveButton(android.R.string.ok, new DialogActionListener(4, this));
            ((AlertParams) builder.params).cancelable = false;
            builder.show();
            return;
        }

        case 1: {
            // Case 1: the spinner's selected position indexes the adapter's items, so both must
            // keep the same order. The chosen folder is passed to the edit dialog of a newly
            // created folder.
            int pos = ((Spinner) owner).getSelectedItemPosition();
            final FolderItem item = (FolderItem) ((BookmarkSpinnerAdapter) this.data).items.get(pos);
            final FolderItem newItem = BookmarkDatabase.newFolder();
            newItem.showEditDialog(item, new DispatchRunnable(this, newItem, 4, false));
            return;
        }

        case 6: {
            final TextView urlView = (TextView) this.data;
            // Case 6: prefills an edit field in an inflated layout with the current URL text. OK
            // hands that field to DialogActionListener code 19, and cancel just closes.
            final View dialogView = SimpleFragment.appState.inflateView(2131493056);
            TextView view2 = (EditText) dialogView.findViewById(2131296969);
            view2.setText(urlView.getText());
            FragmentActivity activity = ((PassLoginFragment) this.owner).getActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            ((AlertParams) builder.params).view = dialogView;
            builder.setPositiveButton(android.R.string.ok, new DialogActionListener(19, view2));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
            return;
        }

        case 7: {
            ScriptCallback callback = (ScriptCallback) this.data;
            // Case 7: the script callback runs before the panel activity held in the runnable's
            // payload is finished.
            callback.invokeCallback();
            ((SlexPanelActivity) ((DispatchRunnable) this.owner).payload).finish();
            return;
        }

        case 8: {
            BaseActivity activity = SearchEngineRegistry.settings.currentActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            SearchEngine engine = (SearchEngine) this.owner;
            // Case 8: the message and button text come from the engine's resource ids, and the
            // neutral button returns here through code 24.
            builder.setMessage(engine.suggestResId);
            builder.setNeutralButton(engine.hintResId, new DialogActionListener(24, this));
            builder.show();
            return;
        }

        case 9: {
            WebSearchActivity webSearchActivity = (WebSearchActivity) this.owner;
            // Case 9: searches the typed text with the engine held in data, then closes the search
            // screen.
            String query = webSearchActivity.searchInput.getText().toString();
            WebSearchActivity.searchWithEngine(query, (SearchEngine) this.data, webSearchActivity);
            webSearchActivity.finish();
            return;
        }

        case 10: {
            ((PanelActionable) this.owner).register();

            Runnable postAsync = (Runnable) this.data;
            if (postAsync != null) {
                postAsync.run();
            }
            return;
        }

        case 2: {
            BookmarkDatabase db = BookmarkStore.DATABASE;
            // Case 2: uses the label from query 10. The item is attached to it when the adapter's
            // favoriteIds contains the item's guid, and removed from it otherwise.
            BookmarkLabel favoriteLabel = (BookmarkLabel) db.dbExecutor.submit(new QueryTask(db, 10)).takeValue();
            FilteredTabAdapter adapter = (FilteredTabAdapter) this.owner;
            ListItem item = (ListItem) this.data;
            if (adapter.favoriteIds.contains(item.guid)) {
                item.attachTo(favoriteLabel.id);
            } else {
                item.removeChild(favoriteLabel.id);
            }
            // Reloads the ids from the label so the adapter shows the change just made, then
            // redraws the list.
            adapter.favoriteIds = favoriteLabel.getItemIds();
            adapter.notifyDataSetChanged();
            return;
        }

        case 3: {
            final FeedPanel panelBase = (FeedPanel) this.owner;
            // Case 3: hides the keyboard first, then posts the follow-up task to the panel's root
            // view so it runs on a later pass of the UI message queue.
            AppUtils.hideKeyboard(panelBase.focusView);
            panelBase.rootView.post(new BackgroundTask(19, this));
            return;
        }

        case 4: {
            // Case 4: owner is the URL string. The tab returned for it is selected.
            OverlayLayer layer = (OverlayLayer) this.data;
            // Ignores the click when the touch has moved (a scroll).
            if (!layer.host.contentsFrame.touchMoved) {
                TabManager.instance.openUrlInCurrentOrNewTab((String) this.owner).select();
            }
            return;
        }

        case 5: {
            final ChoiceSettingRow row = (ChoiceSettingRow) this.owner;
            // Case 5: turns each value resource id into display text for the single-choice list.
            final int length = row.values.length;
            String[] strings = new String[length];
            for (int i = 0; i < length; ++i) {
                strings[i] = AppUtils.appContext.getString(row.values[i]);
            }
            BaseActivity appCompat = SimpleFragment.appState.currentActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(appCompat);
            builder.setTitle(row.titleRes);
            String key = row.selected;
            // index of the current choice, or 0 when none matches
            int selected;
            // Scans from the last index downwards and stops at the first key equal to
            // row.selected. Index 0 is never compared, so it is the fallback. For example, keys a,
            // b, c with b selected gives 1, and with x selected gives 0.
            for (selected = row.values.length - 1;
                 selected > 0 && (!key.equals(row.keys[selected]));
                 selected--) {}
            // Picking an item goes to DialogActionListener code 15 together with this listener.
            builder.setSingleChoiceItems(strings, selected, new DialogActionListener(15, this));
            builder.show();
            return;
        }

        default: {
            PanelBase panel = (PanelBase) this.owner;
            // Default: the overlay stays open only when the panel's PC_KEEP_PANEL_OPENED setting
            // is true, which is false when absent. The panel is registered in both cases.
            if (!ViewUtils2.getBoolean(panel.settings, "PC_KEEP_PANEL_OPENED", false)) {
                ((OverlayHolder) this.data).removeOverlay();
            }
            panel.register();
            return;
        }
        }
    }

    public ActionClickListener(final Object argOwner, final Object argData, final int argType, final boolean argIgnored) {
        this.type = argType;
        this.owner = argOwner;
        this.data = argData;
    }
}
