/*
 * Handles two kinds of result on its queue. Kind 0 follows a refresh started by FeedLoadCallback:
 * it queues a cache load and waits on it with a new FeedLoadCallback carrying the same holder. Any
 * other kind takes a string value, posts it as one form field to a URL from app resources, parses
 * the JSON reply, and saves each installed extension's newest version and download url through
 * ToggleState.persist.
 */
package app.feed;

import util.BackgroundExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.form.FormField;
import app.http.AppUtils;
import app.http.FormEntity;
import app.http.HandlerCallback;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.JsonEntry;
import app.parser.JsonParser;
import app.request.PostRequest;
import userscript.ExtensionStore;
import userscript.ToggleState;

public final class FeedResultCallback extends HandlerCallback {
  public final int kind;
  /**
   * The FeedLoadCallback for kind 0, the ExtensionStore for any other kind.
   */
  public final Object data;

  public FeedResultCallback(final Object data, final BackgroundExecutor queue, final int kind) {
    super(queue);
    this.kind = kind;
    this.data = data;
  }

  @Override
  public final void handle(final Object value) {
    final Object data = this.data;
    switch (kind) {
      case 0:
        {
          final FeedManager manager = ((FeedLoadCallback) data).manager;
          final BackgroundExecutor netQueue = manager.netQueue;
          // FeedTask kind 0 rereads the file the refresh just wrote, because a successful download
          // nulls manager.topics.
          netQueue.submit(new FeedTask(manager, 0))
              .setWaiter(new FeedLoadCallback(manager, netQueue, ((FeedLoadCallback) data).future));
        }
        return;
      default: // checks the installed extensions for newer versions
        final String urlString = AppUtils.appContext.getString(2131820883);
        final ArrayList<FormField> pairs = new ArrayList<>(1);
        pairs.add(new FormField((String) value));
        final PostRequest request = new PostRequest(urlString);
        try {
          request.entity = new FormEntity(pairs);
        } catch (final UnsupportedEncodingException e) {
        }
        final HttpResponse response = ViewUtils2.execute(request, AppUtils.getUserAgent());
        if (!response.isSuccess()) {
          return;
        }
        JsonEntry entry = null;
        // A response carrying an error message is not parsed, so entry stays null and nothing is
        // updated.
        if (response.errorMessage == null) {
          BufferedReader reader = null;
          try {
            reader = new BufferedReader(new InputStreamReader(response.stream, response.charset));
            entry = JsonParser.parse(reader);
          } catch (final Exception e) {
            // A parse failure is recorded on the response and also leaves entry null.
            response.setErrorMessage(e.getLocalizedMessage());
          } finally {
            if (reader != null) {
              try {
                reader.close();
              } catch (final IOException e) {
              }
            }
          }
        }
        Dict dict;
        if (entry == null || !(entry instanceof Dict)) {
          dict = null;
        } else {
          dict = entry.asDict();
        }
        if (dict != null) {
          final List<ToggleState> states = ExtensionStore.queryAll((ExtensionStore) data);
          for (final ToggleState state : states) {
            final String id = state.galleryId;
            // Extensions without a gallery id are neither checked nor persisted.
            if (id != null) {
              final Dict entry2 = ViewUtils2.getDict(id, dict);
              state.latestVersion = ViewUtils2.getString(entry2, "version", null);
              state.latestUrl = ViewUtils2.getString(entry2, "download-url", null);
              // Equal versions mean the installed one is current, so both fields are cleared; e.g.
              // installed 1.2 with reply 1.2 stores nulls, while reply 1.3 keeps 1.3 and its url.
              if (state.latestVersion != null && state.latestVersion.equals(state.version)) {
                state.latestVersion = null;
                state.latestUrl = null;
              }
              state.persist();
            }
          }
        }
    }
  }
}
