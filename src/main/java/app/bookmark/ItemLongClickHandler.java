/*
 * Handles long presses on the same family of lists, chosen by kind. In the editors a long press
 * opens an edit dialog or the item editor. In the bookmark and folder browsers it opens an action
 * menu whose entries are tasks bound to the item and, for state changes, to this handler. The
 * remaining kinds cover user scripts, user-agent rules and toolbar buttons. A true result consumes
 * the long press, while false leaves it unhandled.
 */
package app.bookmark;

import android.view.View;
import android.widget.AdapterView;

import app.actionable.CustomButtonListFragment;
import app.actionable.PanelActionable;
import app.adblock.BackgroundTask;
import app.dialog.AlertDialogBuilder;
import app.favicon.DbDeleteTask;
import app.feed.ResultCallback;
import app.font.ActionMenuDialog;
import app.media.AppController;
import app.media.SimpleFragment;
import app.settings.ActionRunnable;
import app.settings.RuleListFragment;
import app.settings.UserAgentRule;
import app.ui.DispatchRunnable;
import com.seldetra.sleipnir.R.string;
import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import userscript.ScriptAdapter;
import userscript.ScriptItem;

public final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final Object target;

    public ItemLongClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        Object target = this.target;
        switch(this.kind) {
            case 0: {
                // Group editor: null rows and permanent items are left unhandled.
                BookmarkItem item = (BookmarkItem)((FenrirfsEditInGroupActivity)target).listView.getItemAtPosition(position);
                if(item == null) {
                    return false;
                }
                Boolean permanent = item.permanent;
                if(((boolean)permanent)) {
                    return false;
                }
                if((item instanceof GroupItem)) {
                    ((GroupItem)item).showEditDialog(new ActivityRefreshRunnable(this, 0));
                    return true;
                }
                if((item instanceof BookmarkLabel)) {
                    ((BookmarkLabel)item).showEditDialog(new ActivityRefreshRunnable(this, 1));
                    return true;
                }
                // Other non-permanent rows consume the press without taking any action.
                return true;
            }
            case 1: {
                BookmarkItem item1 = (BookmarkItem)((FenrirfsEditInLabelActivity)target).listView.getItemAtPosition(position);
                if(item1 == null) {
                    return false;
                }
                // Label editor: only non-placeholder bookmarks open the item editor, yet any
                // non-null row consumes the press.
                if((item1 instanceof ListItem) && !((ListItem)item1).isPlaceholder()) {
                    BookmarkItemEditActivity.startEditItem(((ListItem)item1));
                }
                return true;
            }
            case 2: {
                BookmarkItem clicked = (BookmarkItem)((BookmarkListFragment)target).listView.getItemAtPosition(position);
                if(clicked == null) {
                    return false;
                }
                // Groups and labels get the edit dialog, with a refresh task that holds this
                // handler.
                if((clicked instanceof GroupItem)) {
                    ((GroupItem)clicked).showEditDialog(new RefreshTask(this, 0));
                    return true;
                }
                if((clicked instanceof BookmarkLabel)) {
                    ((BookmarkLabel)clicked).showEditDialog(new RefreshTask(this, 1));
                    return true;
                }
                ListItem item2 = (ListItem)clicked;
                if(item2.isPlaceholder()) {
                    return true;
                }
                AppController appController = BookmarkDatabase.LOGGER;
                BookmarkDatabase store = BookmarkStore.DATABASE;
                // The value taken from the store's item query is used as a label and checked for
                // this bookmark's guid, so the menu knows whether the bookmark is already in it.
                Object label = store.getItemsAsync().takeValue();
                boolean inLabel = ((BookmarkLabel)label).getItemIds().contains(item2.guid);
                ActionMenuDialog menu = new ActionMenuDialog(((BookmarkListFragment)target).getActivity(), item2.getTitle());
                menu.addItem(string.term_open_in_background, new BookmarkActionTask(item2, 0), true);
                menu.addItem(string.term_open_in_new_tab, new BookmarkActionTask(item2, 4), true);
                // Remove receives the membership flag and add receives its negation, so only one
                // of the pair is flagged true. A bookmark already in the label gets remove flagged
                // and add not.
                menu.addItem(string.label_groups_remove, new BookmarkStateTask(this, item2, 2), inLabel);
                menu.addItem(string.label_groups_add, new BookmarkStateTask(this, item2, 1), !inLabel);
                menu.addItem(string.term_edit, new BookmarkActionTask(item2, 3), true);
                menu.addItem(string.term_delete, new BookmarkStateTask(this, item2, 0), true);
                menu.addItem(string.add_to_speed_dial, new BookmarkActionTask(item2, 2), true);
                menu.addItem(string.page_menu_add_shortcut, new BookmarkActionTask(item2, 1), true);
                menu.show();
                return true;
            }
            case 3: {
                BookmarkItem item3 = (BookmarkItem)((FolderEditActivity)target).listView.getItemAtPosition(position);
                if(item3 == null) {
                    return false;
                }
                Boolean permanent = item3.permanent;
                if(((boolean)permanent)) {
                    return false;
                }
                // Folder editor: folders are recognised by their type name and edited in a dialog
                // whose completion task holds this handler. Non-placeholder bookmarks open the
                // item editor.
                if(item3.getTypeName().equals("folder")) {
                    ((FolderItem)item3).showEditDialog(null, new BackgroundTask(9, this));
                }
                else if((item3 instanceof ListItem) && !((ListItem)item3).isPlaceholder()) {
                    BookmarkItemEditActivity.startEditItem(((ListItem)item3));
                    return true;
                }
                // Apart from permanent rows, every non-null row consumes the press, including
                // placeholders and other item types.
                return true;
            }
            case 4: {
                BookmarkItem clicked = (BookmarkItem)((BookmarkFolderFragment)target).listView.getItemAtPosition(position);
                if(clicked == null) {
                    return false;
                }
                // Folder browser: a folder's menu always flags open-all, but flags edit and delete
                // only for non-permanent folders.
                if(clicked.getTypeName().equals("folder")) {
                    FolderItem folderItem = (FolderItem)clicked;
                    ActionMenuDialog folderMenu = new ActionMenuDialog(((BookmarkFolderFragment)target).getActivity(), folderItem.getTitle());
                    folderMenu.addItem(string.term_open_all, new FolderEditRunnable(this, folderItem, 2), true);
                    folderMenu.addItem(string.term_edit, new FolderEditRunnable(this, folderItem, 1), !((boolean)folderItem.permanent));
                    folderMenu.addItem(string.term_delete, new FolderEditRunnable(this, folderItem, 0), !((boolean)folderItem.permanent));
                    folderMenu.show();
                    return true;
                }
                ListItem item4 = (ListItem)clicked;
                if(item4.isPlaceholder()) {
                    return true;
                }
                ActionMenuDialog itemMenu = new ActionMenuDialog(((BookmarkFolderFragment)target).getActivity(), item4.getTitle());
                itemMenu.addItem(string.term_open_in_background, new BookmarkActionTask(item4, 9), true);
                itemMenu.addItem(string.term_open_in_new_tab, new BookmarkActionTask(item4, 8), true);
                itemMenu.addItem(string.term_edit, new BookmarkActionTask(item4, 7), true);
                // Only delete goes through a dispatch runnable that also holds this handler,
                // unlike the item-only action tasks.
                itemMenu.addItem(string.term_delete, new DispatchRunnable(this, item4, 8, false), true);
                itemMenu.addItem(string.add_to_speed_dial, new BookmarkActionTask(item4, 6), true);
                itemMenu.addItem(string.page_menu_add_shortcut, new BookmarkActionTask(item4, 5), true);
                itemMenu.show();
                return true;
            }
            case 5: {
                // The extra row one past the last script has no script, so it is skipped but still
                // consumes the press.
                if(position != ((ScriptAdapter)target).items.size()) {
                    ((ScriptItem)((ScriptAdapter)target).items.get(position)).longPress(((ScriptAdapter)target));
                }
                return true;
            }
            case 6: {
                Object rule = ((RuleListFragment)target).sortAdapter.items.get(position);
                // The menu title is the rule's URL pattern with its wildcard scheme stripped.
                ActionMenuDialog ruleMenu = new ActionMenuDialog(SimpleFragment.appState.currentActivity(), UserAgentRule.stripWildcardScheme(((UserAgentRule)rule).urlPattern));
                // Edit opens the editor by row id, while delete confirms with the rule object.
                ruleMenu.addItem(string.term_edit, new DbDeleteTask(this, id, 3), true);
                ruleMenu.addItem(string.term_delete, new ActionRunnable(this, 0, ((UserAgentRule)rule)), true);
                ruleMenu.show();
                return true;
            }
            default: {
                // Toolbar button list: the target is a callback wrapping the fragment, and the
                // button at this position is looked up in that fragment.
                PanelActionable panelActionable = (PanelActionable)((CustomButtonListFragment)((ResultCallback)target).target).buttons.get(position);
                // Tab bar entries cannot be removed here, so the press is not consumed.
                if(panelActionable.isTabBar()) {
                    return false;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(((CustomButtonListFragment)((ResultCallback)target).target).getActivity());
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(string.disable_toolbox_item_message);
                // Only OK runs the remove action. Cancel just closes the dialog.
                builder.setPositiveButton(android.R.string.ok, new DialogClickAction(this, 9, panelActionable));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return true;
            }
        }
    }
}
