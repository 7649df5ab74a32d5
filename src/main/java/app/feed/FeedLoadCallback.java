/*
 * Receives the topics Dict loaded from the cache and delivers it, paired with the enabled sources,
 * to the waiting holder. If the load gave null, it starts a download and chains a kind 0
 * FeedResultCallback, which reloads the cache and comes back here with the same holder until a
 * load yields a Dict.
 */
package app.feed;

import util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import app.adblock.MultiKindHolder;
import app.http.HandlerCallback;
import app.json.Dict;
import androidx.core.util.Pair;

public final class FeedLoadCallback extends HandlerCallback {
  public final FeedManager manager;
  public final MultiKindHolder future;

  public FeedLoadCallback(
      final FeedManager manager, final BackgroundExecutor queue, final MultiKindHolder holder) {
    super(queue);
    this.manager = manager;
    this.future = holder;
  }

  @Override
  public final void handle(final Object value) {
    final Dict topics = (Dict) value;
    final FeedManager manager = this.manager;
    // Cleared on every result, before checking whether topics arrived.
    manager.stale = false;
    if (topics == null) {
      manager.refresh().setWaiter(new FeedResultCallback(this, manager.netQueue, 0));
    } else {
      final List<SiteIconInfo> sources = new ArrayList<>(manager.sources.size());
      for (final SiteIconInfo info : manager.sources) {
        // Only sources whose topics preference is on are delivered, in manager order.
        if (info.topicsPref.getValue()) {
          sources.add(info);
        }
      }
      final Pair pair = new Pair(sources, topics);
      future.deliverValue(pair);
    }
  }
}
