/*
 * Shows one bookmark group or label at a time in a list, moving between them by pushing and
 * popping guids on the active stack. onCreateView seeds folderStack from the launch argument, the
 * restored last item or the root guid. openFolder then resolves the top guid, builds the adapter
 * that matches the item's type and updates the header bar with the stack depth. onBackPressed
 * walks back down the stack, and onPause stores the current top guid so a later onCreateView can
 * reopen it. The options menu runs sync, picks the sort order, opens backup settings or opens an
 * editor for the current item.
 */
package app.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.BackHandlingFragment;
import app.http.AppUtils;
import app.http.ResultCallback;
import app.media.AppController;
import app.media.AppSettings;
import app.media.BaseFragment;
import app.media.Constants;
import app.sync.SyncPassResult;
import app.ui.TabStack;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;
import com.seldetra.sleipnir.bookmark.SyncUtils;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.Stack;

/**
 * Keeps two stacks of guids with the root at the bottom and the open item on top. folderStack is
 * used while filterQuery is empty, rootStack otherwise.
 */
public class BookmarkListFragment extends BackHandlingFragment {
    /**
     * Set to 0 in the static initializer.
     */
    public static final int DEFAULT_MODE;
    public ListView listView;
    public final Stack folderStack = new Stack<>();
    public final Stack rootStack = new Stack<>();
    public RefreshableAdapter adapter;
    public SummaryBar headerBar;
    public ResultCallback currentCallback;

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default:
                return false;
            // Runs HistoryNavTask mode 2 through SyncUtils.syncIfPossible.
            case 2131296891:
                SyncUtils.syncIfPossible(new HistoryNavTask(this, 2));
                return true;
            // Offers eight sort orders. The dialog preselects the stored bookmarkSortOrder value,
            // and TextSettingCallback mode 0 receives the chosen key.
            case 2131296856: {
                final ChoiceDialog tabStack = new ChoiceDialog(9);
                tabStack.addChoice("NAME_ASC", R.string.BookmarkFolderActivity_DetailSding_Orderngeria284);
                tabStack.addChoice("NAME_DESC", R.string.BookmarkFolderActivity_DetailSding_Orderng_DnienRenG06);
                tabStack.addChoice("URL_ASC", R.string.Settings_HomeURL_Summary_3926);
                tabStack.addChoice("URL_DESC", R.string.Settings_HomeURL_Summary_4523);
                tabStack.addChoice("VISIT_COUNT_ASC", R.string.BookmarkItem_Summary_2637);
                tabStack.addChoice("VISIT_COUNT_DESC", R.string.BookmarkItem_Summary_2638);
                tabStack.addChoice("VISIT_TIME_ASC", R.string.BookmarkItem_Summary_2639);
                tabStack.addChoice("VISIT_TIME_DESC", R.string.BookmarkItem_Summary_2640);
                tabStack.show(this.getActivity(), R.string.BookmarkFolderActivity_DetailSding_Orderng, Constants.defaultInstance.bookmarkSortOrder.getValue(), new TextSettingCallback(0, this));
                return true;
            }
            // Opens the settings screen on the backup pane.
            case 2131296363:
                SettingsActivity.startWithPane(SyncPassResult.BACKUP);
                return true;
            // Reads folderStack even while a filter is active. It then opens the label editor or
            // the group editor with the top guid as an extra. Any other item type opens nothing,
            // yet the menu event is still reported as handled.
            case 2131296500: {
                BookmarkDatabase.LOGGER.getClass();
                final BookmarkItem bookmarkItem = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid((String) folderStack.peek()).takeValue();
                final AppController appState = BaseFragment.appState;
                final Intent intent;
                if (bookmarkItem instanceof BookmarkLabel) {
                    intent = new Intent(appState.currentActivity(), FenrirfsEditInLabelActivity.class);
                    intent.putExtra("KEY_LABEL_GUID", (String) folderStack.peek());
                } else {
                    if (!(bookmarkItem instanceof GroupItem)) {
                        return true;
                    }
                    intent = new Intent(appState.currentActivity(), FenrirfsEditInGroupActivity.class);
                    intent.putExtra("KEY_GROUP_GUID", (String) folderStack.peek());
                }
                appState.currentActivity().startActivity(intent);
                return true;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // onCreateView reopens the guid saved here when restoreLastFolder is set. peek needs a
        // non-empty stack, which holds once onCreateView has run, because every branch there
        // leaves at least one guid on folderStack.
        Constants.defaultInstance.lastLabelGuid.setValue((String) folderStack.peek());
        BookmarkDatabase.LOGGER.getClass();
        final BookmarkDatabase database = BookmarkStore.DATABASE;
        // Both database caches are emptied while the fragment is paused.
        database.idCache.clearMap();
        database.guidCache.clearMap();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On every resume, launches AccountTask with argument 3 and HistoryNavTask mode 1 as its
        // task.
        final HistoryNavTask task = new HistoryNavTask(this, 1);
        SyncUtils.appState.getClass();
        new AccountTask(task).execute(3);
    }

    @Override
    public final String getTitle() {
        return AppUtils.appContext.getString(R.string.BookmarkFolderActivity_Manngr290);
    }

    @Override
    public final int getTitleRes() {
        return 2131821254;
    }

    @Override
    public final boolean onBackPressed() {
        // Pops entries until one opens or only the bottom guid is left. With [root, A, B], B is
        // popped and A reopens, so the method returns true. With just [root], the loop never runs
        // and false lets the host handle back. Entries that are neither groups nor labels are
        // popped in turn.
        while (this.currentStack().size() > 1) {
            this.currentStack().pop();
            if (this.openFolder(null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onFilterChanged() {
        // currentStack follows the new filter state. Clearing the filter returns to the folder
        // path, while typing switches to rootStack and its own history.
        this.openFolder(null);
    }

    public final Stack currentStack() {
        return TextUtils.isEmpty(this.filterQuery) ? this.folderStack : this.rootStack;
    }

    /**
     * A null argument reopens the top guid without pushing anything, while a non-null item is
     * pushed first. Returns false, leaving the adapter as it was, when the item is neither a
     * GroupItem nor a BookmarkLabel.
     */
    public final boolean openFolder(BookmarkItem bookmarkItem) {
        if (bookmarkItem == null) {
            BookmarkDatabase.LOGGER.getClass();
            bookmarkItem = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid((String) currentStack().peek()).takeValue();
        } else {
            this.currentStack().push(bookmarkItem.guid);
        }
        final boolean b = bookmarkItem instanceof GroupItem;
        if (b) {
            this.adapter = new MixedListAdapter((GroupItem) bookmarkItem);
        } else {
            if (!(bookmarkItem instanceof BookmarkLabel)) {
                return false;
            }
            this.adapter = new FilteredTabAdapter(this, (BookmarkLabel) bookmarkItem);
        }
        this.adapter.refresh();
        this.listView.setAdapter(this.adapter);
        BookmarkDatabase.LOGGER.getClass();
        // The header title comes from the bottom of the stack and the subtitle from the opened
        // item, and a missing bottom item gives an empty title. The depth decides visibility: the
        // bar is hidden at depth 1, and the hint and footer also show from depth 3.
        BookmarkItem bookmarkItem2 = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid((String) this.currentStack().firstElement()).takeValue();
        String title;
        if (bookmarkItem2 == null) {
            title = "";
        } else {
            title = bookmarkItem2.getTitle();
        }
        this.headerBar.bindSummary(title, bookmarkItem.getTitle(), this.currentStack().size());
        return true;
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.bookmark_home, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
        final Bundle arguments = this.getArguments();
        String string;
        if (arguments == null) {
            string = null;
        } else {
            string = arguments.getString("KEY_INITIAL_GUID");
        }
        BookmarkDatabase.LOGGER.getClass();
        final BookmarkDatabase database = BookmarkStore.DATABASE;
        // The launch guid is used only when folderStack is still empty and the guid resolves to a
        // group or a label.
        BookmarkItem bookmarkItem = (BookmarkItem) database.removeByGuid(string).takeValue();
        if (!this.folderStack.isEmpty()) {
            // the stacks outlive the view, so a recreated view keeps its current place
        } else if (!(bookmarkItem instanceof GroupItem) && !(bookmarkItem instanceof BookmarkLabel)) {
            // no usable initial guid: start from the root, optionally reopening the last folder
            final AppSettings defaultInstance = Constants.defaultInstance;
            // lastLabelGuid is read only when restoreLastFolder is on, and null is looked up
            // otherwise. If the result is neither a group nor a label, only the root guid gets
            // pushed.
            bookmarkItem = (BookmarkItem) database.removeByGuid(defaultInstance.restoreLastFolder.getValue() ? defaultInstance.lastLabelGuid.getValue() : null).takeValue();
            // The root guid always sits at the bottom, so a restored path looks like [root, group,
            // label]. A restored group equal to the root is not pushed a second time.
            this.folderStack.push("{00000000-0000-0000-2000-000000000001}");
            if (bookmarkItem instanceof GroupItem && !bookmarkItem.guid.equals("{00000000-0000-0000-2000-000000000001}")) {
                this.folderStack.push(bookmarkItem.guid);
            } else if (bookmarkItem instanceof BookmarkLabel) {
                final BookmarkLabel label = (BookmarkLabel) bookmarkItem;
                // For a label, its parent group is fetched on the database executor with task mode
                // 2 and the label's parentId, so pressing back from the label leads to that group.
                // A null result or the root group adds nothing, which leaves [root, label].
                final GroupItem group = (GroupItem) database.dbExecutor.submit(new app.autofill.BackgroundTask(database, 2, label.parentId)).takeValue();
                if (group != null) {
                    final String groupGuid = group.guid;
                    if (!groupGuid.equals("{00000000-0000-0000-2000-000000000001}")) {
                        this.folderStack.push(groupGuid);
                    }
                }
                this.folderStack.push(bookmarkItem.guid);
            }
        } else {
            // An explicit group or label becomes the only entry, so the header stays hidden and
            // back returns false at once.
            this.folderStack.push(bookmarkItem.guid);
        }
        if (this.rootStack.isEmpty()) {
            // rootStack starts from a different fixed guid and, like folderStack, is seeded only
            // once per fragment instance.
            this.rootStack.push("{A92EE00C-1090-4902-823C-6B157A87FE17}");
        }
        final View inflate = layoutInflater.inflate(R.layout.bookmark_folder_detail, viewGroup, false);
        this.listView = inflate.findViewById(R.id.folder_detail_list);
        // Both list listeners use mode 2 with this fragment, and a click on the header title runs
        // HistoryNavTask mode 0.
        this.listView.setOnItemClickListener(new ItemClickDispatcher(2, this));
        this.listView.setOnItemLongClickListener(new ItemLongClickHandler(2, this));
        this.headerBar = new SummaryBar(inflate.findViewById(R.id.folder_detail_current), new HistoryNavTask(this, 0));
        return inflate;
    }

    static {
        DEFAULT_MODE = 0;
    }
}
