/*
 * Shows a navigable list of bookmark folders. folderStack holds the guids of the opened folders,
 * with the outermost at the bottom and the folder on screen at the top. onCreateView builds the
 * starting stack, and openFolder then makes a fresh BookmarkFilterAdapter and refreshes the
 * summary bar from that stack. Back presses pop the stack, and the options menu starts sync,
 * sorting, folder editing, new folders and settings. onPause saves the top guid so a later start
 * can restore it, and BookmarkHistoryTask objects carry follow-up actions back into this fragment.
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
import app.media.AppController;
import app.media.AppSettings;
import app.media.BaseFragment;
import app.media.Constants;
import app.sync.SyncPassResult;
import app.ui.TabStack;
import app.http.AppUtils;
import app.http.ResultCallback;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import com.seldetra.sleipnir.bookmark.SyncUtils;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.Stack;

public class BookmarkFolderFragment extends BackHandlingFragment {
  /**
   * Holds guid strings, not folder objects; the bottom element names the outermost folder shown in
   * the summary bar and the top names the folder on screen.
   */
  public final Stack folderStack = new Stack();

  public ListView listView;
  public BookmarkFilterAdapter adapter;
  public SummaryBar emptyView;
  public ResultCallback pathInfo;

  @Override
  public final int getTitleRes() {
    return 2131821254;
  }

  @Override
  public final String getTitle() {
    return AppUtils.appContext.getString(2131821163);
  }

  @Override
  public final void onPause() {
    super.onPause();

    final AppSettings settings = Constants.defaultInstance;
    // Needs a non-empty stack, since peek on an empty Stack throws EmptyStackException.
    settings.lastFolderGuid.setValue((String) folderStack.peek());

    final BookmarkDatabase database = BookmarkStore.DATABASE;
    database.idCache.clearMap();
    database.guidCache.clearMap();
  }

  @Override
  public final boolean onBackPressed() {
    // Pops one level at a time and stops at the first guid that still resolves to a folder.
    // Example: stack [root, A, B] with A gone pops B, fails to open A, pops A, then opens root.
    // Returning false at the root leaves the back press to the caller.
    while (folderStack.size() > 1) {
      folderStack.pop();
      if (openFolder(null)) return true;
    }
    return false;
  }

  @Override
  public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater_) {
    inflater_.inflate(2131623943, menu);
    super.onCreateOptionsMenu(menu, inflater_);
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      default:
        return false;

      case R.id.action_sync:
        SyncUtils.syncIfPossible(new BookmarkHistoryTask(this, 3));
        break;

      case R.id.action_sort:
        final ChoiceDialog menu = new ChoiceDialog(9);
        menu.addChoice("MANUAL", 2131820792);
        menu.addChoice("NAME_ASC", 2131821106);
        menu.addChoice("NAME_DESC", 2131821107);
        menu.addChoice("URL_ASC", 2131821414);
        menu.addChoice("URL_DESC", 2131821415);
        menu.addChoice("VISIT_COUNT_ASC", 2131821435);
        menu.addChoice("VISIT_COUNT_DESC", 2131821436);
        menu.addChoice("VISIT_TIME_ASC", 2131821437);
        menu.addChoice("VISIT_TIME_DESC", 2131821438);
        // The stored folderSortOrder value is passed with the nine keys added above, and the pick
        // goes to TextSettingCallback code 1 with this fragment.
        menu.show(getActivity(), 2131821324, Constants.defaultInstance.folderSortOrder.getValue(), new TextSettingCallback(
          1,
          this
        ));
        break;

      case R.id.action_edit_folder:
        final AppController appState = BaseFragment.appState;
        final Intent intent = new Intent(appState.currentActivity(), FolderEditActivity.class);
        intent.putExtra("KEY_FOLDER_GUID", adapter.root.guid);
        appState.currentActivity().startActivity(intent);

        break;

      case R.id.action_new_folder:
        // The new folder goes under the folder on screen, and task 2 reruns applyFilter on the
        // current adapter.
        BookmarkDatabase.newFolder().showEditDialog(adapter.root, new BookmarkHistoryTask(this, 2));
        break;

      case R.id.action_settings:
        SettingsActivity.startWithPane(SyncPassResult.BACKUP);
        break;
    }
    // Each listed menu id counts as handled; any other id already returned false in the default
    // branch.
    return true;
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Each resume runs an AccountTask with code 3 and hands it task 1, which reopens the top
    // folder through onFilterChanged.
    new AccountTask(
      new BookmarkHistoryTask(this, 1)
    ).execute(3);
  }

  @Override
  public final void onFilterChanged() {
    openFolder(null);
  }

  public final void pushFolder(final FolderItem folder) {
    // Recurses through parent ids before pushing, so the outermost ancestor lands at the bottom
    // and the given folder on top. Example: C inside B inside root pushes root, then B, then C.
    // Recursion ends when removeById yields null for a parent id.
    final FolderItem parent = (FolderItem) BookmarkStore.DATABASE.removeById(folder.parentId).takeValue();
    if (parent != null) pushFolder(parent);
    folderStack.push(folder.guid);
  }

  public final boolean openFolder(FolderItem folder) {
    // A null argument reopens the guid on top of the stack and returns false if it no longer names
    // a folder; a given folder is pushed first and becomes the top.
    if (folder == null) {
      final BookmarkItem parent = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid((String) folderStack.peek()).takeValue();
      if (!(parent instanceof FolderItem)) return false;
      folder = (FolderItem) parent;
    } else {
      folderStack.push(folder.guid);
    }

    (adapter = new BookmarkFilterAdapter(this, folder)).applyFilter();
    listView.setAdapter(adapter);

    final BookmarkItem rootFolder = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid(
      (String) folderStack.firstElement()
    ).takeValue();

    // The first title comes from the bottom guid, or is empty if that guid no longer resolves.
    // While a filter query is set, the depth passed is 1 instead of the stack size.
    emptyView.bindSummary(
      rootFolder == null ? "" : rootFolder.getTitle(),
      folder.getTitle(),
      TextUtils.isEmpty(filterQuery) ? folderStack.size() : 1
    );

    return true;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater_, ViewGroup parent, Bundle savedInstanceState) {
    final Bundle args = getArguments();
    // Start folder priority: the KEY_INITIAL_GUID argument if it names a folder, then the saved
    // lastFolderGuid when restoreLastFolder is on, then the value of getAllAsync.
    final String initialGuid = args == null ? null : args.getString("KEY_INITIAL_GUID");
    final BookmarkDatabase database = BookmarkStore.DATABASE;
    final BookmarkItem finalFolder1 = (BookmarkItem) database.removeByGuid(
      initialGuid
    ).takeValue();
    if (finalFolder1 instanceof FolderItem) {
      folderStack.clear();
      folderStack.push(finalFolder1.guid);
    } else {
      final AppSettings settings = Constants.defaultInstance;
      Object finalFolder = (BookmarkItem) database.removeByGuid(settings.restoreLastFolder.getValue() ? settings.lastFolderGuid.getValue() : null).takeValue();
      if (!(finalFolder instanceof FolderItem)) finalFolder = database.getAllAsync().takeValue();
      while (folderStack.size() >= 1) folderStack.pop();
      pushFolder((FolderItem) finalFolder);
    }

    final View root = inflater_.inflate(2131492966, parent, false);

    listView = (ListView) root.findViewById(R.id.list);
    listView.setOnItemClickListener(new ItemClickDispatcher(4, this));
    listView.setOnItemLongClickListener(new ItemLongClickHandler(4, this));

    // The summary bar gets task 0, which pops back to the bottom guid and reopens it.
    emptyView = new SummaryBar(root.findViewById(R.id.summary_bar), new BookmarkHistoryTask(this, 0));

    return root;
  }
}
