/*
 * Runs one of four background jobs for a FeedManager, chosen by kind: starting a topics refresh,
 * opening the feed database and trimming its visited table, rebuilding that table, or discarding
 * the cached topics. The manager's constructor queues kind 1 on its ioQueue, and its
 * refreshRunnable is a kind 0 instance that FeedTask posts on a timer. Kind 1 leaves the open
 * database and compiled replace statement in the manager's fields, and kind 2 needs that database
 * already open.
 */
package app.feed;

import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public final class DbTask implements Runnable {
  /**
   * Selects the job in run: 0, 1, 2, or any other value for the cache reset.
   */
  public final int kind;
  public final FeedManager manager;

  public DbTask(final FeedManager manager, final int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          manager.refresh();
        }
        return;
      case 1: // opens the database and trims the visited table, retrying after recreating it;
        // it gives up when the database itself cannot be opened
        {
          final FeedManager manager = this.manager;
          SQLiteOpenHelper helper = null;
          for (;;) {
            try {
              helper = new FeedDbHelper(manager);
              manager.database = helper.getWritableDatabase();
              manager.replaceStatement = manager.database
                  .compileStatement("REPLACE INTO visited (url,visit_time) VALUES (?,?);");
              final SQLiteStatement st = manager.database.compileStatement(
                  "DELETE FROM visited WHERE _id NOT IN (SELECT _id FROM visited ORDER BY visit_time DESC LIMIT 512);");
              try {
                st.execute();
                st.clearBindings();
              } finally {
                st.close();
              }
            } catch (final SQLException e) {
              // A non-null database means a statement failed, so the table is rebuilt and the open
              // retried; null means the open itself failed.
              final boolean opened = manager.database != null;
              if (opened) {
                FeedManager.recreateVisitedTable(manager, manager.database);
                manager.database.close();
                // Cleared so the next pass can tell a fresh open failure from this one.
                manager.database = null;
              }
              if (helper != null) {
                helper.close();
              }
              if (!opened) {
                return;
              }
              continue;
            }
            break;
          }
        }
        return;
      case 2:
        {
          final FeedManager manager = this.manager;
          FeedManager.recreateVisitedTable(manager, manager.database);
        }
        return;
      default:
        {
          final FeedManager manager = this.manager;
          // With topics dropped, the next kind 0 FeedTask goes back to the cache file.
          manager.stale = true;
          manager.topics = null;
          FeedManager.cacheFile.delete();
        }
        return;
    }
  }
}
