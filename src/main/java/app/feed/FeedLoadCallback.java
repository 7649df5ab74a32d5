package app.feed;

import androidx.emoji2.text.TabResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.adblock.MultiKindHolder;
import app.http.HandlerCallback;
import app.json.Dict;
import app.util.PairHolder;

public final class FeedLoadCallback extends HandlerCallback {
  public final FeedManager manager;
  public final MultiKindHolder future;

  public FeedLoadCallback(
      final FeedManager manager, final TabResultCallback queue, final MultiKindHolder holder) {
    super(queue);
    this.manager = manager;
    this.future = holder;
  }

  @Override
  public final void handle(final Object value) {
    final Dict topics = (Dict) value;
    final FeedManager manager = this.manager;
    manager.stale = false;
    if (topics == null) {
      manager.refresh().setWaiter(new FeedResultCallback(this, manager.netQueue, 0));
    } else {
      final List<SiteIconInfo> sources = new ArrayList<>(manager.sources.size());
      for (final SiteIconInfo info : manager.sources) {
        if (info.topicsPref.isEnabled()) {
          sources.add(info);
        }
      }
      final PairHolder pair = new PairHolder(sources, topics);
      future.deliverValue(pair);
    }
  }
}
