/*
 * Runs one follow-up action on a BookmarkFolderFragment, picked by action. Action 0 returns to the
 * outermost folder, 1 reopens the current one, 2 refilters the current adapter, and any other code
 * finishes the activity and launches BookmarkHistoryActivity.
 */
package app.bookmark;

import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;

public final class BookmarkHistoryTask implements Runnable {
  public final int action;
  public final BookmarkFolderFragment owner;

  public BookmarkHistoryTask(BookmarkFolderFragment owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0:
        while (owner.folderStack.size() > 1) owner.folderStack.pop();
        owner.openFolder(null);

        break;
      case 1:
        owner.onFilterChanged();

        break;
      case 2:
        owner.adapter.applyFilter();

        break;
      default:
        owner.getActivity().finish();
        BookmarkHistoryActivity.launch();
    }
  }
}
