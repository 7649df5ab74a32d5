/*
 * Routes item clicks from several lists, chosen by kind, to behaviour for the target each kind was
 * built with. In the bookmark and folder editors a click toggles the row's checkbox and mirrors it
 * in the activity's selection set, which the adapters read back when rebinding. In the bookmark
 * and folder browsers a click opens a folder in place, or passes a bookmark to a waiting callback
 * or opens it in a tab, then closes the activity. The remaining kinds toggle a settings switch,
 * select or add a user script, open a rule editor or forward to a spinner.
 */
package app.bookmark;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import app.core.AppComponents;
import app.config.AppConfig;
import app.gesture.SettingRow;
import app.http.AppUtils;
import app.http.ResultCallback;
import app.media.AppController;
import app.media.Constants;
import app.settings.RuleListFragment;
import com.seldetra.common.MaterialSpinner;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.TabManager;
import userscript.ScriptAdapter;
import userscript.ScriptItem;


public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object target = this.target;
        // Kinds 0 to 5, 7 and 10 each expect a fixed target type; any other kind does nothing.
        switch(this.kind) {
            case 0: {
                // Group editor: null rows and permanent items are skipped, matching bindView,
                // which keeps a permanent item's checkbox invisible.
                BookmarkItem item = (BookmarkItem)((FenrirfsEditInGroupActivity)target).listView.getItemAtPosition(position);
                if(item != null) {
                    Boolean permanent = item.permanent;
                    if(!((boolean)permanent)) {
                        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                        // Only a visible checkbox is toggled. The add or remove follows its new
                        // state, so a second click on the same row undoes the first.
                        if(checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                            checkBox.toggle();
                            if(checkBox.isChecked()) {
                                ((FenrirfsEditInGroupActivity)target).selectedItems.add(item);
                            }
                            else {
                                ((FenrirfsEditInGroupActivity)target).selectedItems.remove(item);
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                // The label editor reads the row straight from the adapter's list rather than
                // through the list view, and its checkbox id is check_box.
                ListItem item1 = (ListItem)((FenrirfsEditInLabelActivity)target).adapter.items.get(position);
                if(item1 != null) {
                    CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
                    if(checkBox == null) {
                        return;
                    }
                    if(checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.toggle();
                        if(checkBox.isChecked()) {
                            ((FenrirfsEditInLabelActivity)target).selectedItems.add(item1);
                        }
                        else {
                            ((FenrirfsEditInLabelActivity)target).selectedItems.remove(item1);
                        }
                    }
                }
                return;
            }
            case 2: {
                BookmarkItem clicked = (BookmarkItem)((BookmarkListFragment)target).listView.getItemAtPosition(position);
                if(clicked == null) {
                    return;
                }
                // Groups and labels open inside the fragment, and the activity stays open.
                if((clicked instanceof GroupItem) || (clicked instanceof BookmarkLabel)) {
                    ((BookmarkListFragment)target).openFolder(clicked);
                    return;
                }
                ListItem item2 = (ListItem)clicked;
                // Placeholder rows neither open anything nor close the activity.
                if(item2.isPlaceholder()) {
                    return;
                }
                ResultCallback callback = ((BookmarkListFragment)target).currentCallback;
                // When a callback is set, the bookmark is delivered to it instead of being opened.
                // Otherwise its access is recorded, its URL opens in a tab using the default
                // disposition, and that tab is selected.
                if(callback != null) {
                    callback.onResult(item2);
                }
                else {
                    int configValue = AppConfig.STATE;
                    AppComponents.INSTANCE.getClass();
                    item2.recordAccess();
                    TabManager.instance.openUrlWithDisposition(item2.url, Constants.defaultInstance.openDisposition).select();
                }
                ((BookmarkListFragment)target).getActivity().finish();
                return;
            }
            case 3: {
                BookmarkItem item3 = (BookmarkItem)((FolderEditActivity)target).listView.getItemAtPosition(position);
                if(item3 == null) {
                    return;
                }
                Boolean permanent = item3.permanent;
                if(!((boolean)permanent)) {
                    // Folder editor: the same selection toggle as the group editor, with the
                    // checkbox id tab_item_checkbox.
                    CheckBox checkBox = (CheckBox)view.findViewById(R.id.tab_item_checkbox);
                    if(checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.toggle();
                        if(checkBox.isChecked()) {
                            ((FolderEditActivity)target).selectedItems.add(item3);
                        }
                        else {
                            ((FolderEditActivity)target).selectedItems.remove(item3);
                        }
                    }
                }
                return;
            }
            case 4: {
                BookmarkItem item4 = (BookmarkItem)((BookmarkFolderFragment)target).listView.getItemAtPosition(position);
                if(item4 == null) {
                    return;
                }
                // Folder browser: only FolderItem rows open in place. Every other row is treated
                // as a ListItem and follows the bookmark-list path, with pathInfo as the callback.
                if(item4 instanceof FolderItem) {
                    ((BookmarkFolderFragment)target).openFolder(((FolderItem)item4));
                    return;
                }
                ListItem item5 = (ListItem)item4;
                if(item5.isPlaceholder()) {
                    return;
                }
                ResultCallback callback = ((BookmarkFolderFragment)target).pathInfo;
                if(callback != null) {
                    callback.onResult(item5);
                }
                else {
                    int configValue = AppConfig.STATE;
                    AppComponents.INSTANCE.getClass();
                    item5.recordAccess();
                    TabManager.instance.openUrlWithDisposition(item5.url, Constants.defaultInstance.openDisposition).select();
                }
                ((BookmarkFolderFragment)target).getActivity().finish();
                return;
            }
            case 5: {
                Object item6 = ((ListView)target).getItemAtPosition(position);
                // Non-SettingRow rows are ignored. A SettingRow row must contain a CompoundButton
                // with id checkbox_bookmark_checked, or the next lines throw.
                if(item6 instanceof SettingRow) {
                    ((SettingRow)item6).getClass();
                    CompoundButton button = (CompoundButton)view.findViewById(R.id.checkbox_bookmark_checked);
                    button.setChecked(!button.isChecked());
                }
                return;
            }
            case 6: {
                // The row one past the last script (for example position 3 when there are three
                // scripts) opens a new tab with the add-userscript string and brings up
                // MainActivity. Any other row selects its script.
                if(position == ((ScriptAdapter)target).items.size()) {
                    TabManager.instance.openNewTab(AppUtils.appContext.getString(R.string.add_userscript_label)).select();
                    AppController.INSTANCE.startActivityOf(MainActivity.class);
                    return;
                }
                ((ScriptItem)((ScriptAdapter)target).items.get(position)).select(((ScriptAdapter)target));
                return;
            }
            case 7: {
                int initialSort = RuleListFragment.initialSort;
                ((RuleListFragment)target).openRuleEditor(((Long)id));
                return;
            }
            case 10: {
                int defaultIndex = MaterialSpinner.DEFAULT_INDEX;
                ((MaterialSpinner)target).selectPosition(adapterView, view, position, id);
                return;
            }
        }
    }
}
