/*
 * Holds the feed state: the ordered topic sources, the parsed topics Dict with its stale flag, and
 * the feed database with its compiled REPLACE statement. ioQueue runs the database jobs, while
 * netQueue runs FeedTask downloads and cache loads. Construction queues the database open, builds
 * the sources in the user's saved order, then starts a refresh; each download schedules the next
 * one REFRESH_INTERVAL_MS later through refreshRunnable. The fields are public and are read and
 * written directly by DbTask, FeedTask and the callbacks.
 */
package app.feed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import util.BackgroundExecutor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import app.adblock.MultiKindHolder;
import app.http.AppUtils;
import app.json.Dict;
import app.media.AppController;
import app.media.Constants;

public final class FeedManager {
  /**
   * Its handler schedules refreshRunnable, and it holds the session id sent with downloads.
   */
  public static final AppController handler = AppController.INSTANCE;

  public static final File cacheFile;
  /**
   * 1,800,000 ms, i.e. 30 minutes between a finished download and the next.
   */
  public static final long REFRESH_INTERVAL_MS;

  public final BackgroundExecutor ioQueue = new BackgroundExecutor();
  public final BackgroundExecutor netQueue = new BackgroundExecutor();

  public final FeedIconCache uiExecutor;

  /**
   * Its order sets both the ids order in the download URL and the order delivered to
   * FeedLoadCallback.
   */
  public final LinkedList<SiteIconInfo> sources;
  /**
   * FeedLoadCallback clears this on each load; downloads and their failures set it again.
   */
  public boolean stale = true;

  /**
   * Null means not loaded: FeedTask kind 0 reads the cache file only then, and a successful
   * download nulls it to force a reread.
   */
  public Dict topics;

  public final DbTask refreshRunnable = new DbTask(this, 0);

  /**
   * Null until DbTask kind 1 opens it, and stays null if that open fails.
   */
  public SQLiteDatabase database;
  /**
   * REPLACE on a url that already exists deletes the old row under the UNIQUE constraint, so each
   * url keeps one visited row.
   */
  public SQLiteStatement replaceStatement;

  public FeedManager() {
    // Queued on ioQueue before anything else in the constructor.
    ioQueue.execute(new DbTask(this, 1));

    uiExecutor = new FeedIconCache();

    // Insertion order here becomes the order of any sources missing from the saved list.
    final Map<String, SiteIconInfo> sourceMap = new LinkedHashMap();
    sourceMap.put("YAHOO_JP_BURST_RANKING",
        new SiteIconInfo("YAHOO_JP_BURST_RANKING", "急上昇キーワードランキング", 2131231115,
            2131231314, 2131231315, -13103, true, uiExecutor));
    sourceMap.put("EXTENSION_NEW", new SiteIconInfo("EXTENSION_NEW", "新着エクステンション",
        2131231105, 2131231280, 2131231280,
        -14408668, true, uiExecutor));
    sourceMap.put("YAHOO_JP_NEWS",
        new SiteIconInfo("YAHOO_JP_NEWS", "Yahoo!ニュース", 2131231114,
            2131231312, 2131231313, -13103, true, uiExecutor));
    sourceMap.put("LIVEDOOR_NEWS",
        new SiteIconInfo("LIVEDOOR_NEWS", "livedoor ニュース", 2131231111,
            2131231305, 0, -1776412, true, uiExecutor));
    sourceMap.put("LIVEDOOR_NEWS_DOM",
        new SiteIconInfo("LIVEDOOR_NEWS_DOM", "livedoor ニュース - 国内", 2131231111,
            2131231306, 0, -1776412, false, uiExecutor));
    sourceMap.put("LIVEDOOR_NEWS_ENT",
        new SiteIconInfo("LIVEDOOR_NEWS_ENT", "livedoor ニュース - エンタメ", 2131231111,
            2131231307, 0, -1776412, false, uiExecutor));
    sourceMap.put("LIVEDOOR_NEWS_SPO",
        new SiteIconInfo("LIVEDOOR_NEWS_SPO", "livedoor ニュース - スポーツ", 2131231111,
            2131231308, 0, -1776412, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY",
        new SiteIconInfo("HATEBU_HOTENTRY", "はてなブックマーク - 総合",
            2131231107, 2131231300,
            2131231301, -2034435, true, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_SOCIAL",
        new SiteIconInfo("HATEBU_HOTENTRY_SOCIAL", "はてなブックマーク - 世の中",
            2131231107, 2131231298,
            2131231299, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_ECONOMICS",
        new SiteIconInfo("HATEBU_HOTENTRY_ECONOMICS", "はてなブックマーク - 政治と経済",
            2131231107, 2131231282,
            2131231283, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_LIFE",
        new SiteIconInfo("HATEBU_HOTENTRY_LIFE", "はてなブックマーク - 暮らし",
            2131231107, 2131231294,
            2131231295, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_ENTERTAINMENT",
        new SiteIconInfo("HATEBU_HOTENTRY_ENTERTAINMENT", "はてなブックマーク - エンタメ",
            2131231107, 2131231284,
            2131231285, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_IT",
        new SiteIconInfo("HATEBU_HOTENTRY_IT", "はてなブックマーク - テクノロジー",
            2131231107, 2131231290,
            2131231291, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_GAME",
        new SiteIconInfo("HATEBU_HOTENTRY_GAME", "はてなブックマーク - アニメとゲーム",
            2131231107, 2131231288,
            2131231289, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_FUN",
        new SiteIconInfo("HATEBU_HOTENTRY_FUN", "はてなブックマーク - おもしろ",
            2131231107, 2131231286,
            2131231287, -2034435, false, uiExecutor));
    sourceMap.put("HATEBU_HOTENTRY_NEWS",
        new SiteIconInfo("HATEBU_HOTENTRY_NEWS", "はてなブックマーク - ニュース",
            2131231107, 2131231296,
            2131231297, -2034435, false, uiExecutor));
    sourceMap.put("DAILYPORTAL",
        new SiteIconInfo("DAILYPORTAL", "デイリーポータルZ", 2131231104,
            2131231279, 0, -8613, true, uiExecutor));
    sourceMap.put("ITAINEWS",
        new SiteIconInfo("ITAINEWS", "痛いニュース(ﾉ∀`)", 2131231109, 2131231303, 0,
            -1245713, true, uiExecutor));
    sourceMap.put("GIGAZINE",
        new SiteIconInfo("GIGAZINE", "GIGAZINE", 2131231106,
            2131231281, 0, -394779, true, uiExecutor));
    sourceMap.put("KTAIWATCH", new SiteIconInfo("KTAIWATCH", "ケータイ Watch",
        2131231110, 2131231304, 0,
        -1267533, true, uiExecutor));
    sourceMap.put("INTERNETWATCH", new SiteIconInfo("INTERNETWATCH", "INTERNET Watch",
        2131231108, 2131231302, 0,
        -8704, true, uiExecutor));
    sourceMap.put("WIRED_JP", new SiteIconInfo("WIRED_JP", "WIRED.jp", 2131231113,
        2131231311, 0, -1, true, uiExecutor));

    sources = new LinkedList();

    // sources named in the saved order come last, in that order; the rest go first
    final String[] keys = Constants.defaultInstance.topicOrderPref.getValue().split(",");
    // Unknown or repeated keys are skipped, because remove returns null for them.
    for (final String key : keys) {
      final SiteIconInfo info = sourceMap.remove(key);
      if (info != null) {
        sources.add(info);
      }
    }
    sources.addAll(0, sourceMap.values());

    // Starts the first download now; its finally block posts the next.
    refresh();
  }

  static {
    REFRESH_INTERVAL_MS = 1800000L;
    // DbTask's reset and failed downloads delete this file.
    cacheFile = new File(AppUtils.appContext.getFilesDir(), "feed-topics.json");
  }

  /**
   * The manager argument is not used; drop-and-create wipes all visited rows.
   */
  public static void recreateVisitedTable(final FeedManager manager, final SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS visited");
    db.execSQL(
        "CREATE TABLE visited (_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT UNIQUE NOT NULL,visit_time INTEGER);");
  }

  public final MultiKindHolder refresh() {
    // Drops a pending timed refresh so an early call does not leave a second download queued.
    handler.handler.removeCallbacks(refreshRunnable);
    // Kind 2 runs FeedTask's download branch.
    final FeedTask task = new FeedTask(this, 2);
    // Callers attach a waiter to the returned holder, as FeedLoadCallback does.
    return netQueue.submit(task);
  }
}
