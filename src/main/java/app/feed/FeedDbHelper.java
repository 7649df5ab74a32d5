/*
 * Opens one of six app databases through SQLiteOpenHelper, picked by which constructor runs: each
 * sets the file name, schema version, a kind number and the owning store. onCreate and onUpgrade
 * switch on kind, so each database gets its own schema builder and upgrade steps, and the branches
 * cast owner back to the type that constructor accepted. Where an upgrade branch ends in a version
 * check, the version passed to super must equal that branch's DB_VERSION_CURRENT, or the check
 * throws.
 */
package app.feed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.favicon.ClosedTabDatabase;
import app.favicon.HistoryDatabase;
import app.http.AppUtils;
import app.media.AppController;
import app.search.SearchHistoryDatabase;
import userscript.ExtensionStore;

public final class FeedDbHelper extends SQLiteOpenHelper {
  /**
   * Fixed by the constructor used; picks the branch in onCreate and __onUpgrade.
   */
  public final int kind;
  /**
   * Each branch casts this to the type its constructor took, so kind and owner must stay paired;
   * the kind 1 and kind 4 branches do not use it.
   */
  public final Object owner;

  public FeedDbHelper(final FeedManager manager) {
    // feed.db at version 1; its onCreate builds only the visited table.
    super(AppUtils.appContext, "feed.db", null, 1);
    this.kind = 0;
    this.owner = manager;
  }

  @Override
  public final void onCreate(final SQLiteDatabase db) {
    final Object owner = this.owner;
    switch (kind) {
      case 0:
        FeedManager.recreateVisitedTable((FeedManager) owner, db);
        return;
      case 1:
        // Dropping first lets this branch rebuild the closed-tab schema even over an existing
        // table.
        db.execSQL("DROP TABLE IF EXISTS elements");
        db.execSQL(
            "CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT,themeColor INTEGER,userAgent TEXT,silentUA INTEGER,closedTime INTEGER,favicon BLOB,state BLOB);");
        return;
      case 2:
        HistoryDatabase.recreateTables((HistoryDatabase) owner, db, false);
        return;
      case 3:
        ((ExtensionStore) owner).recreateTables(db);
        return;
      case 4:
        db.execSQL(
            "CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT UNIQUE NOT NULL,thumbnail_for_most_visited BLOB,update_time INTEGER);");
        return;
      default:
        ((SearchHistoryDatabase) owner).createTable(db);
        return;
    }
  }

  /**
   * Each step runs only when oldVersion is below its target and then raises it, so steps chain in
   * one call, e.g. history.db from 1 adds the settled column, reaches 2, then runs the favicon
   * step and ends at 3.
   */
  private void __onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
    final int DB_VERSION_CURRENT;
    final Object owner = this.owner;
    switch (kind) {
      case 0:
        DB_VERSION_CURRENT = 1;
        if (oldVersion < DB_VERSION_CURRENT) {
          FeedManager.recreateVisitedTable((FeedManager) owner, db);
          oldVersion = DB_VERSION_CURRENT;
        }
        if (oldVersion != newVersion || newVersion != DB_VERSION_CURRENT) { // should never fail
          throw new RuntimeException("oldVersion != newVersion || newVersion != DB_VERSION_CURRENT");
        }
        return;
      case 1:
        return;
      case 2:
        DB_VERSION_CURRENT = 3;
        if (oldVersion < 1) {
          throw new RuntimeException("oldVersion < 1");
        }
        if (oldVersion < 2) {
          db.execSQL("ALTER TABLE elements ADD settled INTEGER;");
          oldVersion = 2;
        }
        if (oldVersion < DB_VERSION_CURRENT) {
          // Moves favicons into their own table keyed by fav_url, copying url and favicon from
          // every elements row and leaving fav_ref null.
          db.execSQL("DROP TABLE IF EXISTS favicon");
          db.execSQL("CREATE TABLE favicon (fav_url TEXT UNIQUE NOT NULL,fav_icon BLOB,fav_ref INTEGER);");
          db.execSQL("INSERT INTO favicon(fav_url,fav_icon) SELECT url, favicon FROM elements;");
          oldVersion = DB_VERSION_CURRENT;
        }
        if (oldVersion != DB_VERSION_CURRENT) {
          throw new RuntimeException("oldVersion != DB_VERSION_CURRENT");
        }
        return;
      case 3:
        DB_VERSION_CURRENT = 2;
        // slex.db at version 1 gains both latest_* columns in one step.
        if (oldVersion < 2) {
          db.execSQL("ALTER TABLE elements ADD latest_version TEXT;");
          db.execSQL("ALTER TABLE elements ADD latest_url TEXT;");
          oldVersion = 2;
        }
        if (oldVersion != DB_VERSION_CURRENT) {
          throw new RuntimeException("oldVersion != DB_VERSION_CURRENT");
        }
        return;
      case 4:
        DB_VERSION_CURRENT = 1;
        if (oldVersion < DB_VERSION_CURRENT) {
          db.execSQL("DROP TABLE IF EXISTS elements");
          db.execSQL(
              "CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT UNIQUE NOT NULL,thumbnail_for_most_visited BLOB,update_time INTEGER);");
          oldVersion = DB_VERSION_CURRENT;
        }
        if (oldVersion != newVersion || newVersion != DB_VERSION_CURRENT) { // should never fail
          // Unlike the other branches, a mismatch here goes through AppController.throwIfDebug
          // instead of a direct throw.
          AppController.throwIfDebug("oldVersion != newVersion || newVersion != DB_VERSION_CURRENT");
        }
        return;
      default:
        DB_VERSION_CURRENT = 1;
        // search.db has no upgrade steps, so any call with an old version other than 1 throws.
        if (oldVersion != DB_VERSION_CURRENT) {
          throw new RuntimeException("oldVersion != DB_VERSION_CURRENT");
        }
        return;
    }
  }

  @Override
  public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // Delegates so the stepwise code can reassign oldVersion as a local.
    __onUpgrade(db, oldVersion, newVersion);
  }

  public FeedDbHelper(final ClosedTabDatabase database) {
    super(AppUtils.appContext, "closedtab.db", null, 1);
    this.kind = 1;
    this.owner = database;
  }

  public FeedDbHelper(final HistoryDatabase database) {
    // Version 3 matches DB_VERSION_CURRENT in the kind 2 branch.
    super(AppUtils.appContext, "history.db", null, 3);
    this.kind = 2;
    this.owner = database;
  }

  public FeedDbHelper(final ExtensionStore store) {
    super(AppUtils.appContext, "slex.db", null, 2);
    this.kind = 3;
    this.owner = store;
  }

  /**
   * Takes app.history.HistoryDatabase, a different type from the app.favicon one, which is what
   * separates these two overloads.
   */
  public FeedDbHelper(final app.history.HistoryDatabase database) {
    super(AppUtils.appContext, "thumbnail.db", null, 1);
    this.kind = 4;
    this.owner = database;
  }

  public FeedDbHelper(final SearchHistoryDatabase database) {
    super(AppUtils.appContext, "search.db", null, 1);
    this.kind = 5;
    this.owner = database;
  }
}
