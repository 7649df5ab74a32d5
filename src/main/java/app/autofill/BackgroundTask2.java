/*
 * Executes one of several unrelated UI and storage actions, picked by kind, whose inputs arrive as
 * the untyped fields target, first and second and are cast to whatever that kind expects. The
 * actions include removing or configuring autofill entries, swapping a grouped list's data,
 * labelling script callbacks, storing a page icon in history, opening image save or share screens,
 * handing a page to WebTab.saveArchive, reloading a tab with a UserAgentRule and saving a
 * WebView's back/forward state. Each constructor assigns its arguments to the fields in a
 * different order, so a caller must use the overload whose parameter order matches its values.
 */
package app.autofill;

import app.adblock.MultiKindHolder;
import app.appcache.TaskLock;
import app.dialog.AlertDialogBuilder;
import app.favicon.GroupedActionRunnable;
import app.favicon.GroupedListAdapter;
import app.history.HistoryDatabase;
import app.history.HistoryEntry;
import app.history.HistoryTask;
import app.history.HistoryDatabaseHolder;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ResultCallback;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.AppController;
import app.media.BaseActivity;
import app.media.SaveImageDialog;
import app.settings.UserAgentRule;
import app.ui.DispatchRunnable;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.ChromiumState;
import com.seldetra.sleipnir.tab.HistoryListState;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.ScriptResultCallback;
import com.seldetra.sleipnir.tab.TabState;
import com.seldetra.sleipnir.tab.TabWebViewClient;
import com.seldetra.sleipnir.tab.WebTab;
import userscript.ScriptCallback;
import userscript.ScriptRegistry;
import userscript.ToggleState;
import app.http.ValueHolder;
import app.sync.SyncPassResult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import util.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

// Runnable that carries one of several deferred actions, selected by kind.
public final class BackgroundTask2 implements Runnable {
   public final Object target;
   public final Object first;
   public final Object second;
   public final int kind;

   /**
    * This overload takes first as a String, and its argument order is kind, target, second, first.
    */
   public BackgroundTask2(int kind, Object target, Object second, String first) {
      this.kind = kind;
      this.target = target;
      this.second = second;
      this.first = first;
   }

   /**
    * The argument order here is first, second, target, then kind.
    */
   public BackgroundTask2(Object first, Object second, Object target, int kind, boolean flag) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.target = target;
   }

   @Override
   public void run() {
      Object first = this.first;
      Object target = this.target;
      Object second = this.second;
      switch(this.kind) {
      case 0: {
         // Remove the entry for the given URL, then run the optional callback on the UI thread.
         int index = 0;

         // The loop looks for the first entry whose url equals first. After a removal it falls
         // through instead of continuing, so at most one entry is removed, and the file is saved
         // only when something was removed. The callback may be null; when present, it runs on the
         // UI thread in both cases.
         while(true) {
            AutofillStore store = (AutofillStore)target;
            if (index < store.entries.size()) {
               if (((UrlEntry)store.entries.get(index)).url.equals((String)first)) {
                  store.entries.remove(index);
                  AutofillStore.save(store);
               } else {
                  ++index;
                  continue;
               }
            }

            Runnable callback = (Runnable)second;
            if (callback != null) {
               ViewUtils2.runOnUiThread(callback);
            }

            return;
         }
      }
      case 1: {
         DictArray entries = ViewUtils2.getArray("entries", (Dict)first);
         String[] parts = (String[])second;
         // The config screen opens only when the URL was split and the entries array is non-empty.
         // The three URL parts and the array build a UrlEntry, whose JSON reaches the settings
         // pane as the "json" extra.
         if (parts != null && entries != null && entries.items.size() != 0) {
            String json = new UrlEntry(parts[0], parts[1], parts[2], entries).data.toString();
            SyncPassResult pane = SyncPassResult.AUTOFILL_CONFIG;
            AppController app = BaseActivity.appState;
            Intent intent = new Intent(app.currentActivity(), SettingsActivity.class);
            intent.putExtra("KEY_PANE", pane);
            intent.putExtra("json", json);
            app.currentActivity().startActivity(intent);
         } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(AppController.INSTANCE.currentActivity());
            int message;
            // One message is shown when the URL parts or the array are missing, and another when
            // both exist but the array is empty.
            if (parts != null && entries != null) {
               message = 2131820738;
            } else {
               message = 2131820895;
            }

            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
         }

         return;
      }
      case 2: {
         GroupedActionRunnable action = (GroupedActionRunnable)target;
         GroupedListAdapter adapter = (GroupedListAdapter)action.target;
         // Both lists are replaced before applyFilter so that the filter runs over the new data,
         // and only then is the adapter told to redraw.
         adapter.groups = (ArrayList)first;
         adapter.groupIndices = (ArrayList)second;
         adapter.applyFilter();
         ((GroupedListAdapter)action.target).notifyDataSetChanged();
         return;
      }
      case 5: {
         ToggleState state = (ToggleState)((ValueHolder)target).value;
         Tab tab = (Tab)second;
         ScriptRegistry registry = tab.tabObserver;
         ArrayList callbacks = registry.entries;
         Iterator iterator = callbacks.iterator();

         // Update the label of the callback for this state, or register a new one.
         while(true) {
            boolean hasNext = iterator.hasNext();
            String label = (String)first;
            if (!hasNext) {
               callbacks.add(new ScriptCallback(registry, state, label));
               break;
            }

            ScriptCallback callback = (ScriptCallback)iterator.next();
            // Matching is by identity, so an equal but distinct state object gets a new callback
            // instead of an updated label.
            if (callback.element == state) {
               callback.label = label;
               break;
            }
         }

         ((MainActivity)((TabManager)((TabGroup)tab.tabHost.owner).host.owner).tabGroupsHolder.owner).uiController.panel.updateTab(tab);
         return;
      }
      case 6: {
         HistoryDatabase database = (HistoryDatabase)target;
         String url = (String)first;
         HistoryEntry entry = HistoryDatabase.find(database, url);
         // A URL with no history row gets a fresh entry, so the icon can still be stored.
         if (entry == null) {
            entry = new HistoryEntry(null, url, null);
         }

         entry.icon = (Bitmap)second;
         entry.hasIcon = true;
         Long now = System.currentTimeMillis();
         HistoryDatabase instance = HistoryDatabaseHolder.instance;
         Long id = entry.id;
         // The write runs on the shared history database's executor and receives the entry's id,
         // URL and the current time; a kind-9 ResultCallback holding the entry waits on its
         // result.
         instance.executor.submit(new HistoryTask(instance, id, entry.url, entry, now)).setWaiter(new app.appcache.ResultCallback(9, entry));
         return;
      }
      case 9:
         // Any failure while building the dialog is printed and dropped, so this case does not
         // throw.
         try {
            AppController app = Tab.DEFAULT_CHROME_STYLE;
            new SaveImageDialog(app, app.mainActivity, (String)first, (String)second, (String)target);
         } catch (Exception e) {
            e.printStackTrace();
         }

         return;
      case 10: {
         boolean hasStorage = FileUtils.isAtLeastKitKat();
         WebTab tab = (WebTab)target;
         // When the check passes, the page is first tested by a script, and this task itself is
         // handed to the result callback. Otherwise first and second go straight to
         // WebTab.saveArchive.
         if (hasStorage) {
            // Checks whether the page is a bare image document.
            tab.view.evaluateScript(new ScriptResultCallback(2, this), "(function() {if (window && window.document && window.document.body) {   var child = window.document.body.firstChild;   if (child) {       var tagName = child.tagName;       if (tagName) {           if (tagName.toLowerCase() == 'img') {               if (child.src === document.URL) {                   return true;               }           }       }   }}return false;})();");
         } else {
            WebTab.saveArchive(tab, (String)first, (Runnable)second);
         }

         return;
      }
      case 11: {
         TabWebViewClient updater = (TabWebViewClient)target;
         // Recreation comes first, so that the rule and the load reach the view the tab holds
         // afterwards.
         updater.tab.recreateWebView(false);
         UserAgentRule rule = (UserAgentRule)second;
         WebTab tab = updater.tab;
         tab.applyHistoryEntry(rule);
         tab.loadUrl((String)first, null);
         tab.context.release2(false);
         return;
      }
      case 12: {
         Bundle bundle = new Bundle();
         // saveState fills the bundle and returns the back/forward list. Both feed restoreState of
         // the state type chosen by the same version check that case 10 uses.
         WebBackForwardList history = ((WebView)first).saveState(bundle);
         TabState state;
         if (FileUtils.isAtLeastKitKat()) {
            state = new ChromiumState();
         } else {
            state = new HistoryListState();
         }

         // Nothing is written and the callback is not called when restoreState returns false; even
         // on success, the callback may be null.
         if (state.restoreState(history, bundle)) {
            AppUtils.saveAtomically((File)second, state);
            ResultCallback callback = (ResultCallback)target;
            if (callback != null) {
               callback.onResult(state);
            }
         }

         return;
      }
      default: {
         // Share the saved image file through the app's file provider.
         AppController owner = ((SaveImageDialog)target).owner;
         File file = (File)second;
         // FileProvider.getUriForFile needs an authority that a provider declares in the manifest
         // and a file inside that provider's configured paths; otherwise it throws
         // IllegalArgumentException.
         String authority = AppUtils.appContext.getPackageName() + ".sharedimagefileprovider";
         Uri uri = FileProvider.getUriForFile(AppUtils.appContext, authority, file);
         BaseActivity activity = owner.currentActivity();
         Intent chooser = new ShareCompat.IntentBuilder(activity).setType((String)first).setStream(uri)
               .setChooserTitle(activity.getText(2131821295)).createChooserIntent();
         owner.currentActivity().startActivity(chooser);
      }
      }
   }

   public BackgroundTask2(Object target, Object first, Object second, int kind) {
      this.kind = kind;
      this.target = target;
      this.first = first;
      this.second = second;
   }
}
