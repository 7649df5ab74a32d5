/*
 * Callable run in three kinds: load the cached topics into the manager, report the stale flag, or
 * download fresh topics into the cache file. The download builds a GET URL from a shared session
 * id, the enabled source keys and the entry limit, then writes a successful body to the file. Its
 * finally block reposts refreshRunnable, so the refresh cycle goes on whether the attempt
 * succeeded, failed or threw.
 */
package app.feed;

import android.os.Build;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.json.Dict;
import app.media.AppController;
import app.media.Constants;
import app.net.GetRequest;

import java.util.concurrent.Callable;

public final class FeedTask implements Callable<Object> {
  public final int kind;
  public final FeedManager manager;

  public FeedTask(final FeedManager manager, final int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final Object call() {
    switch (kind) {
      case 0: // loads the cached topics
        {
          final FeedManager manager = this.manager;
          // Without storage an empty Dict is returned, so callers see loaded but empty topics.
          if (!FileUtils.isStorageReady()) {
            manager.topics = new Dict();
          } else if (manager.topics == null) {
            if ((manager.topics = ViewUtils2.readJson(FeedManager.cacheFile)) == null) {
              // An unreadable existing file gives an empty Dict; a missing one leaves topics null,
              // which sends FeedLoadCallback into another refresh.
              if (FeedManager.cacheFile.exists()) {
                manager.topics = new Dict();
              }
            }
          }
          return manager.topics;
        }
      case 1:
        return Boolean.valueOf(manager.stale);
      default: // downloads the topics into the cache file
        final FeedManager manager = this.manager;
        try {
          // The do-while(false) only wraps the early returns; finally still runs after them.
          do {
            if (!FileUtils.isStorageReady()) {
              manager.stale = true;
              manager.topics = new Dict();
              FeedManager.cacheFile.delete();
              return null;
            }
            // https from Android N (API 24) up, plain http below.
            final boolean uT = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
            final StringBuilder urlBuilder = new StringBuilder(uT ? "https" : "http");
            urlBuilder.append("://api2.example/topics/android.php");
            urlBuilder.append("?session=");
            final AppController controller = FeedManager.handler;
            if (controller.sessionId == null) {
              // Made once and kept on the controller, so later downloads send the same
              // 16-character id.
              controller.sessionId = FileUtils.randomString(16);
            }
            urlBuilder.append(controller.sessionId);
            urlBuilder.append("&ids=");
            int idCount = 0;
            for (final SiteIconInfo src : manager.sources) {
              if (src.topicsPref.getValue()) {
                // Each key gets a leading comma, e.g. two enabled sources A and B give ids=,A,B.
                urlBuilder.append(",");
                urlBuilder.append(src.key);
                idCount++;
              }
            }
            HttpResponse response = null;
            // With no enabled source no request is sent, and the null response path below empties
            // topics and deletes the cache.
            if (idCount > 0) {
              urlBuilder.append("&maxentries=").append(Constants.defaultInstance.getEntryLimit());
              response = ViewUtils2.execute(new GetRequest(urlBuilder.toString(), 0), AppUtils.getUserAgent());
            }
            if (response == null) {
              manager.stale = true;
              manager.topics = new Dict();
              FeedManager.cacheFile.delete();
              return null;
            }

            // Once the file is written, topics is nulled and stale set, so the next cache load
            // rereads it.
            if (response.isSuccess() && response.writeToFile(FeedManager.cacheFile)) {
              manager.topics = null;
              manager.stale = true;
            } else if (manager.topics == null) {
              manager.topics = new Dict();
            }
          } while (false);
        } finally {
          FeedManager.handler.postDelayed(manager.refreshRunnable, FeedManager.REFRESH_INTERVAL_MS);
        }
        return null;
    }
  }
}
