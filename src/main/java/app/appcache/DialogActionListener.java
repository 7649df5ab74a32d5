/*
 * Routes clicks from many different dialogs through one DialogInterface.OnClickListener. The
 * constructor stores an action code and a payload, and onClick switches on the code and casts the
 * payload to the type that branch expects, so each code must be paired with its matching payload
 * or the cast throws ClassCastException. Most branches delete a bookmark, folder, group or label
 * and then refresh the owning adapter or run an optional callback. Others clear cookies, update a
 * choice setting, start account tasks, delete database rows or open tabs. The clicked button index
 * which is read only by action 15, action 28 and the default branch.
 */
package app.appcache;

import app.bookmark.FlagTask;
import app.bookmark.EditInGroupClickListener;
import app.bookmark.ItemLongClickHandler;
import app.bookmark.EditActionListener;
import app.bookmark.BookmarkStateTask;
import app.bookmark.BookmarkListFragment;
import app.bookmark.FolderEditClickListener;
import app.bookmark.FolderEditRunnable;
import app.bookmark.BookmarkFolderFragment;
import app.bookmark.AccountTask;
import app.bookmark.BookmarkLabel;
import app.bookmark.ListItem;
import app.bookmark.GroupItem;
import app.bookmark.FolderItem;
import app.bookmark.BookmarkItem;
import app.bookmark.ItemListAdapter;
import app.bookmark.ItemEditListener;
import app.bookmark.DialogResultHandler;
import app.bookmark.ActionClickListener;
import app.bookmark.DialogClickAction;
import app.ui.DispatchRunnable;
import app.browser.overlay.TabActionTask;
import app.gesture.ChoiceSettingRow;
import app.media.BaseActivity;
import app.pass.settings.PassEditAccountClickListener;
import app.pass.settings.PassNewAccountTask;
import app.pass.settings.PassSignupTask;
import app.favicon.DbDeleteTask;
import app.settings.ActionRunnable;
import app.settings.UserAgentRule;
import app.settings.RuleDatabaseHolder;
import app.settings.RuleListFragment;
import app.search.SearchEngine;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.font.ActionMenuDialog;
import app.sync.SyncSession;
import app.menu.ActivityWrapper;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import userscript.ToggleDeleteListener;
import userscript.ToggleState;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.TabManager;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import com.seldetra.sleipnir.main.CheckCacheDirActivity;
import com.seldetra.sleipnir.main.CheckFilesDirActivity;
import com.seldetra.sleipnir.pass.PassNewAccountActivity;
import com.seldetra.sleipnir.settings.ClearDataDialogPreference;

import java.util.ArrayList;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; codes with no case of their own end in the default branch.
     */
    public final int action;
    /**
     * Context object for the branch, cast in onClick; its expected type depends on action.
     */
    public final Object payload;

    public DialogActionListener(int action, Object state) {
        this.action = action;
        this.payload = state;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object s = this.payload;
        switch (action) {
            case 0: {
                AppCacheEntry state = (AppCacheEntry) s;
                // Dereferences manager so that a null manager fails here with NullPointerException
                // before the RestoreTask is built.
                state.manager.getClass();
                // The task receives both treeUri and dir; dir stays null for entries found on the
                // document-tree path.
                new RestoreTask(state.manager, BackupCategory.logger.currentActivity(), state.treeUri, state.dir);
                break;
            }
            case 1: {
                DialogClickAction state = (DialogClickAction) s;
                ((FolderItem) state.target).delete();
                // The payload's own payload is an optional callback run after the folder is
                // deleted; cases 3 and 7 follow the same pattern for groups and labels.
                Runnable onDeleted = (Runnable) state.payload;
                if (onDeleted != null) onDeleted.run();
                break;
            }
            case 2: {
                DialogResultHandler state = (DialogResultHandler) s;
                ((GroupItem) state.state).showEditDialog((Runnable) state.extra);
                break;
            }
            case 3: {
                DialogClickAction state = (DialogClickAction) s;
                ((GroupItem) state.target).delete();
                Runnable onDeleted = (Runnable) state.payload;
                if (onDeleted != null) onDeleted.run();
                break;
            }
            case 4: {
                ActionClickListener state = (ActionClickListener) s;
                ItemListAdapter adapter = (ItemListAdapter) state.data;
                // Rebuilds the owner LinearLayout from the adapter held in data.
                ItemListAdapter.fillLayout(adapter, (LinearLayout) state.owner);
                break;
            }
            case 5: {
                BookmarkItemEditActivity activity = (BookmarkItemEditActivity) s;
                // Deletes the edited item, then finishes the activity that held it.
                activity.item.delete();
                activity.finish();
                break;
            }
            case 6: {
                ItemEditListener state = (ItemEditListener) s;
                state.item.showEditDialog(state.onSaved);
                break;
            }
            case 7: {
                DialogClickAction state = (DialogClickAction) s;
                ((BookmarkLabel) state.target).delete();
                Runnable onDeleted = (Runnable) state.payload;
                if (onDeleted != null) onDeleted.run();
                break;
            }
            case 8: {
                EditInGroupClickListener state = (EditInGroupClickListener) s;
                FenrirfsEditInGroupActivity activity = state.activity;
                // The selection is cleared only after the loop, because clearing it first would
                // leave nothing to delete. Removing inside the for-each would throw
                // ConcurrentModificationException. The refresh then redraws without the deleted
                // items.
                for (BookmarkItem item : activity.selectedItems)
                    item.delete();
                activity.selectedItems.clear();
                activity.adapter.refresh();
                break;
            }
            case 9: {
                EditActionListener state = (EditActionListener) s;
                FenrirfsEditInLabelActivity activity = state.activity;
                for (BookmarkItem item : activity.selectedItems)
                    item.delete();
                activity.selectedItems.clear();
                // Same delete, clear and reload order as case 8, but this label screen's adapter
                // reloads rather than refreshes.
                activity.adapter.reload();
                break;
            }
            case 10: {
                BookmarkStateTask state = (BookmarkStateTask) s;
                BookmarkItem item = state.bookmark;
                item.delete();
                ((BookmarkListFragment) state.owner.target).adapter.refresh();
                break;
            }
            case 11: {
                FolderEditClickListener state = (FolderEditClickListener) s;
                FolderEditActivity activity = state.activity;
                for (BookmarkItem item : activity.selectedItems)
                    item.delete();
                activity.selectedItems.clear();
                activity.adapter.reload();
                break;
            }
            case 12: {
                FolderEditRunnable r = (FolderEditRunnable) s;
                r.folder.delete();
                ((BookmarkFolderFragment) r.target.target).adapter.applyFilter();
                break;
            }
            case 13: {
                DispatchRunnable context = (DispatchRunnable) s;
                ((ListItem) context.payload).delete();
                ((BookmarkFolderFragment) ((ItemLongClickHandler) context.target).target).adapter.applyFilter();
                break;
            }
            case 14: {
                // Expire every cookie stored for the tab's URL
                TabActionTask handler = (TabActionTask) s;
                String url = handler.tab.model.url;
                if (!TextUtils.isEmpty(url)) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieStr = cookieManager.getCookie(url);
                    if (!TextUtils.isEmpty(cookieStr)) {
                        // Splits on semicolons with any surrounding whitespace. Example: "a=1; b =
                        // 2" gives "a=1" and "b = 2". The split on '=' then yields the names a and
                        // b, and each is written back to the same URL as "a=;Max-Age=0" and
                        // "b=;Max-Age=0".
                        String[] cookies = cookieStr.split("\\s*;\\s*");
                        if (cookies != null) {
                            for (int i = 0, l = cookies.length; i < l; i++) {
                                String cookie = cookies[i];
                                if (!TextUtils.isEmpty(cookie)) {
                                    // Only element 0, the name, is used; a cookie with no '='
                                    // keeps its whole text as the name.
                                    String[] sp = cookie.split("\\s*=\\s*");
                                    if (sp != null && sp.length > 0) {
                                        String name = sp[0];
                                        if (!TextUtils.isEmpty(name)) {
                                            String newCookie = name + "=;Max-Age=0";
                                            cookieManager.setCookie(url, newCookie);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 15: {
                ActionClickListener state = (ActionClickListener) s;
                ChoiceSettingRow row = (ChoiceSettingRow) state.owner;
                // which indexes keys, so keys needs an entry for every listed choice. The chosen
                // key is stored on the row and written to its source.
                String key = row.selected = row.keys[which];
                row.source.setValue(key);
                ChoiceSettingRow pref = (ChoiceSettingRow) state.owner;
                String value = pref.selected;
                int[] ids = pref.values;
                // keys and values are used as parallel arrays, so keys must be at least as long as
                // values. Example: with keys {a, b, c} and value b, i goes from 3 to 2, where c
                // does not match, then to 1, which matches, so ids[1] labels the TextView.
                int i = ids.length;
                // Falls back to the first entry when no key matches
                while (--i > 0 && !value.equals(pref.keys[i])) ;
                ((TextView) state.data).setText(ids[i]);
                dialog.dismiss();
                break;
            }
            case 16: {
                DispatchRunnable state = (DispatchRunnable) s;
                FlagTask handler = (FlagTask) state.target;
                // A true flag opens CheckCacheDirActivity and a false flag opens
                // CheckFilesDirActivity.
                BaseActivity.appState.startActivityOf(handler.flag ? CheckCacheDirActivity.class : CheckFilesDirActivity.class);
                break;
            }
            case 17: {
                // Builds a second dialog from the inflated layout, whose title view shows a string
                // formatted with the sync client's username.
                View layout = BaseActivity.appState.inflateView(2131493054);
                TextView message = (TextView) layout.findViewById(R.id.title);
                message.setText(AppUtils.appContext.getString(2131821425, SyncSession.client.username));
                AlertDialogBuilder builder = new AlertDialogBuilder(((PassEditAccountClickListener) s).activity);
                ((AlertParams) builder.params).view = layout;
                builder.setPositiveButton(2131820773,
                        new DialogClickAction(this, 4, layout));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            }
            case 18: {
                PassNewAccountTask task = (PassNewAccountTask) s;
                PassNewAccountActivity activity = task.activity;
                // The username and password are passed twice, filling two separate argument pairs
                // of the task; execute gets 2.
                new PassSignupTask(activity, task.username, task.password, task.mail,
                        task.username, task.password).execute(2);
                break;
            }
            case 19: {
                EditText passView = (EditText) s;
                // The text is read at click time, so edits made while the dialog was open are
                // included.
                String password = passView.getText().toString();
                new AccountTask(password).execute(2);
                break;
            }
            case 20:
                ((ClearDataDialogPreference) s).setDialogEnabled(true);
                break;
            case 21: {
                String url = (String) s;
                // A null URL is ignored; otherwise the current tab or a new tab loads it.
                if (url != null) TabManager.instance.openUrlInCurrentOrNewTab(url);
                break;
            }
            case 22: {
                ToggleDeleteListener listener = (ToggleDeleteListener) s;
                ToggleState state = listener.toggle;
                // id is cleared after posting, so a second click posts no further deletes. The
                // list refresh and toast run either way.
                if (state.id != null) {
                    ExtensionStore store = ExtensionStoreHolder.instance;
                    // Both tasks go to the same executor, posted in this order: the delete first,
                    // then the dispatch with code 26.
                    store.executor.execute(new DbDeleteTask(store, state.id, 2));
                    store.executor.execute(new DispatchRunnable(store, state.id, 26, false));
                    state.id = null;
                }
                listener.adapter.refresh();
                AppUtils.showToast(2131821400, false);
                break;
            }
            case 23: {
                ActionRunnable state = (ActionRunnable) s;
                UserAgentRule rule = (UserAgentRule) state.first;
                if (rule.rowId != null) {
                    // rowId is cleared after posting, so repeated clicks post a single delete;
                    // setSortOrder(0) on the rule fragment's adapter runs either way.
                    RuleDatabaseHolder.database.executor.execute(new DbDeleteTask(RuleDatabaseHolder.database, rule.rowId, 4));
                    rule.rowId = null;
                }
                ((RuleListFragment) ((ItemLongClickHandler) state.second).target).sortAdapter.setSortOrder(0);
                break;
            }
            case 24: {
                ActionClickListener state = (ActionClickListener) s;
                // The new tab's URL is the string resource named by the engine's descResId, and
                // the tab is selected before the optional callback in data runs.
                TabManager.instance.openNewTab(AppUtils.appContext
                        .getString(((SearchEngine) state.owner).descResId)).select();
                Runnable onTabCreated = (Runnable) state.data;
                if (onTabCreated != null) onTabCreated.run();
                break;
            }
            case 26:
                ((ViewUtils2) s).getClass();
                break;
            case 28:
                ((ArrayList<Runnable>) ((ActivityWrapper) s).actions).get(which).run();
                break;
            default:
                ((ArrayList<Runnable>) ((ActionMenuDialog) s).actions).get(which).run();
        }
    }
}
