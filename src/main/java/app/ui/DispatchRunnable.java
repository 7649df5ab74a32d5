/*
 * Carries a target, a payload and an integer kind, and on run performs the one task that kind
 * selects: deleting bookmark, history and extension rows, moving selected bookmark entries,
 * finishing queued sync tasks, laying out tab and script panels, building gesture lists or showing
 * info dialogs. The fields are final, so one instance always does the same task. Some branches
 * hand this runnable on, to dialog listeners (kinds 8 and 20), a loader (3) or a sync callback
 * (12), or post a new instance, as kind 22 does with kind 21. Kind 9 also touches shared static
 * state: the sync task queue and progress dialog.
 */
package app.ui;

import app.adblock.BackgroundTask;
import app.dialog.AlertParams;
import app.appcache.BackupManager;
import app.appcache.DialogActionListener;
import app.appcache.UserScriptLoader;
import app.bookmark.AccountSyncTask;
import app.bookmark.ActionClickListener;
import app.bookmark.BaseSyncTask;
import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkFolderFragment;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.BookmarkSpinnerAdapter;
import app.bookmark.EditInGroupClickListener;
import app.bookmark.FlagTask;
import app.bookmark.FolderItem;
import app.bookmark.GroupItem;
import app.bookmark.ItemLongClickHandler;
import app.bookmark.ListItem;
import app.browser.overlay.OverlayLayer;
import app.browser.overlay.TabListHolder;
import app.json.Dict;
import app.dialog.AlertDialogBuilder;
import app.favicon.ClosedTabDatabase;
import app.favicon.ClosedTabStore;
import app.favicon.DatabaseHolder;
import app.favicon.DbDeleteTask;
import app.favicon.HistoryDatabase;
import app.favicon.HistoryItem;
import app.favicon.HistoryItem2;
import app.feed.FeedManager;
import app.gesture.BackForwardGesture;
import app.gesture.BookmarkGesture;
import app.gesture.ForwardBackGesture;
import app.gesture.GestureAction;
import app.gesture.LeftEdgeSwipe;
import app.gesture.PagerTouchHandler;
import app.gesture.RightEdgeSwipe;
import app.http.AppUtils;
import app.http.FileDownloadCallback;
import app.http.FileUtils;
import app.http.ValueHolder;
import app.http.ViewUtils2;
import app.main.listeners.TouchBlockingFrame;
import app.media.AppController;
import app.media.BaseActivity;
import userscript.ExtensionStore;
import userscript.ScriptCallback;
import userscript.ScriptEngine;
import userscript.ScriptRegistry;
import userscript.ToggleState;

import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import com.seldetra.sleipnir.main.CheckFilesDirActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.slex.SlexPanelActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.SynchronousQueue;
import java.util.regex.Matcher;

// Runnable whose work is selected by kind, operating on target and payload.
public final class DispatchRunnable implements Runnable {
   /**
    * Second object the branch works on, such as an id, a folder, a dictionary, a tab or a view;
    * its type depends on kind.
    */
   public final Object payload;
   /**
    * Main object the branch acts on or reads from; its type depends on kind.
    */
   public final Object target;
   /**
    * Selects the branch in run; a value without a branch makes run do nothing.
    */
   public final int kind;

   /**
    * Always builds a kind 17 runnable that passes the dictionary to the engine's process; the tab
    * argument is not stored.
    */
   public DispatchRunnable(ScriptEngine engine, Tab ignoredTab, Dict dict) {
      this.kind = 17;
      this.target = engine;
      this.payload = dict;
   }

   /**
    * Argument order is payload, kind, target, unlike the four-argument constructor, so swapping
    * the two objects gives a runnable whose casts fail.
    */
   public DispatchRunnable(Object payload, int kind, Object target) {
      this.kind = kind;
      this.payload = payload;
      this.target = target;
   }

   /**
    * The flag is not stored and has no effect; it only gives this constructor a separate
    * signature.
    */
   public DispatchRunnable(Object target, Object payload, int kind, boolean flag) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void run() {
      Object drawable1 = this.target;
      Object drawable = this.payload;
      // Kinds 3 to 17 and 20 to 28 each have a branch; any other kind does nothing. Each branch
      // casts target and payload to the types it expects, so a pair that doesn't match its kind
      // fails with ClassCastException when run.
      switch(this.kind) {
        case 3:
           // The loader gets this runnable and the current activity; nothing else is done
           // with the new object here.
           new UserScriptLoader(this, BackupManager.logger.currentActivity());
           break;
        case 4:
           // Kind 4: the listener's data and owner are the adapter and the spinner it fills, which
           // is populated using the payload folder's id.
           BookmarkSpinnerAdapter drawable2 = (BookmarkSpinnerAdapter)((ActionClickListener)drawable1)
                   .data;
           Spinner spinner = (Spinner)((ActionClickListener)drawable1).owner;
           FolderItem folder = (FolderItem)drawable;
           drawable2.populateSpinner(spinner, folder.id, null);
           break;
        case 5:
           BookmarkDatabase bookmarkDatabase = (BookmarkDatabase)drawable1;
           Long itemId = (Long)drawable;
           // Kind 5: deletes the element whose id is the payload; a null id is bound as SQL NULL
           // instead of failing on unboxing.
           SQLiteStatement stmt = bookmarkDatabase
                   .deleteElementStatement;
           if(itemId == null) {
              stmt.bindNull(1);
           } else {
              stmt.bindLong(1, itemId);
           }
           stmt.execute();
           // The compiled statements live on the database and are reused, so bindings are cleared
           // after each execute to leave no stale id behind.
           stmt.clearBindings();
           // This second statement takes the same id in both of its parameters.
           stmt = bookmarkDatabase.deleteLabelOrItemStatement;
           if(itemId == null) {
              stmt.bindNull(1);
           } else {
              stmt.bindLong(1, itemId);
           }
           if(itemId == null) {
              stmt.bindNull(2);
           } else {
              stmt.bindLong(2, itemId);
           }
           stmt.execute();
           stmt.clearBindings();
           // Cache entries are removed only when the id was cached; the cached item's guid is then
           // used to evict it from the second cache too.
           BookmarkItem bookmarkItem = (BookmarkItem)bookmarkDatabase
                   .idCache.getCached(itemId);
           if(bookmarkItem != null) {
              bookmarkDatabase.idCache
                      .removeCached(itemId);
              bookmarkDatabase.guidCache.removeCached(bookmarkItem.guid);
           }

           // Marks the database changed only after both deletes have run.
           bookmarkDatabase.setModified(true);
           break;
        case 6:
           // Kind 6: moves every selected BookmarkLabel into the group given as payload; the inner
           // loop skips any other selected object.
           Iterator iterator = ((EditInGroupClickListener)drawable1).activity
                   .selectedItems.iterator();

           while(true) {
              BookmarkLabel label1;
              do {
                 // Once the iterator is exhausted the selection is cleared and the list refreshed;
                 // run returns here rather than breaking out of the switch, which ends run the
                 // same way.
                 if(!iterator.hasNext()) {
                    ((EditInGroupClickListener)drawable1).activity
                            .selectedItems.clear();
                    ((EditInGroupClickListener)drawable1).activity.adapter
                        .refresh();
                    return;
                 }

                 Object o = iterator.next();
                 label1 = null;
                 if(o instanceof BookmarkLabel) {
                    label1 = (BookmarkLabel)o;
                 }
              } while(label1 == null);

              label1.parentId = ((GroupItem)drawable).id;
              // Each label is saved on its own, asynchronously, after its parent id changes.
              label1.saveAsync(true);
           }
        case 7:
           // Kind 7: moves selected folders and list items into the payload folder, saving each
           // with no callback, then clears the selection and reloads the adapter.
           Iterator iter2 = ((FolderEditActivity)drawable1).selectedItems.iterator();

           while(iter2.hasNext()) {
              Object item = iter2.next();
              if(item instanceof FolderItem) {
                 BookmarkItem movedFolder = (FolderItem)item;
                 movedFolder.parentId = ((FolderItem)drawable).id;
                 movedFolder.saveWithCallback(true, null);
              } else if(item instanceof ListItem) {
                 BookmarkItem movedItem = (ListItem)item;
                 movedItem.parentId = ((FolderItem)drawable).id;
                 movedItem.saveWithCallback(true, null);
              } else {
                 // Any other selected object is not moved; only a message is handed to
                 // AppController.throwIfDebug.
                 AppController.throwIfDebug("moving invalid bookmark element");
              }
           }

           ((FolderEditActivity)drawable1).selectedItems.clear();
           ((FolderEditActivity)drawable1).adapter.reload();
           break;
        case 8:
           // Kind 8: asks for confirmation in a dialog; the OK button gets a kind 13
           // DialogActionListener holding this runnable, while Cancel has no listener.
           AlertDialogBuilder builder = new AlertDialogBuilder(
                   ((BookmarkFolderFragment)((ItemLongClickHandler)drawable1).target)
                           .requireContext());
           builder.setTitle(android.R.string.dialog_alert_title);
           builder.setMessage(2131820795);
           builder.setPositiveButton(android.R.string.ok, new DialogActionListener(13, this));
           builder.setNegativeButton(android.R.string.cancel, null);
           builder.show();
           break;
        case 9:
           // Kind 9: finishes a sync task, calling onPostExecute when no error message was set and
           // onFailure with the message otherwise.
           if((String)((BaseSyncTask)drawable1).errorMessage == null) {
              ((BaseSyncTask)drawable1).onPostExecute();
           } else {
              ((BaseSyncTask)drawable1).onFailure((String)((BaseSyncTask)drawable1).errorMessage);
           }

           // The shared progress dialog is set to null even if dismiss throws, so a later task can
           // open a new one.
           if(BaseSyncTask.progressDialog != null) {
              try {
                 BaseSyncTask.progressDialog.dismiss();
              } catch (Exception e) {
              }

              BaseSyncTask.progressDialog = null;
           }

           // If any queued task has type 2 or 3, progress is shown again with the message of the
           // task at the head of the queue, which need not be the one that matched; one match is
           // enough, hence the break.
           for(Object queued : BaseSyncTask.queue) {
              int taskType = ((BaseSyncTask)queued).taskType;
              if(taskType == 2 || taskType == 3) {
                 BaseSyncTask.showProgress(((BaseSyncTask)BaseSyncTask.queue.peek()).defaultMessage);
                 break;
              }
           }

           // Hands 0 to a thread waiting on the SynchronousQueue; put blocks until that thread
           // takes it, and an interrupt drops the handoff silently.
           try {
              ((SynchronousQueue)drawable).put(Integer.valueOf(0));
           } catch (InterruptedException e) {
           }
           break;
        case 10:
           // Kind 10: the padding update needs a laid-out container, so it is skipped while the
           // width is 0; with iconSize 40, firstIndex 2 and count 3 the group gets offsets 80 and
           // 120.
           if(((TabListHolder)drawable1).container.getWidth() > 0) {
              ((TabGroup)drawable).updateTabPadding(
                      ((TabListHolder)drawable1).container.getWidth(),
                      TabListHolder.iconSize
                              * ((TabListHolder)drawable1).firstIndex,
                     TabListHolder.iconSize * ((TabListHolder)drawable1).count);
           }

           ((TabListHolder)drawable1).container.postDelayed(
                   new TabUpdateTask((TabListHolder)drawable1, (TabGroup)drawable, ((TabListHolder)
                           drawable1)
                           .container
                           .getWidth(), 1, false), 100L);
           break;
        case 11:
           ((Tab)drawable).openChildTab(((Matcher)drawable1).group(1)).select();
           break;
        case 12:
           (new AccountSyncTask(
                   (Tab)drawable, new BackgroundTask(20, this))).execute(3);
           break;
        case 13:
           // Kind 13: binds the string payload (NULL if null) to the replace statement's first
           // parameter and the current time in milliseconds to its second.
           SQLiteStatement drawable4 = ((FeedManager)drawable1).replaceStatement;
           int column = 1;
           String value = (String)drawable;
           int nextColumn = column + 1;
           if(value == null) {
              drawable4.bindNull(column);
           } else {
              drawable4.bindString(column, value);
           }

           long timestamp = Long.valueOf(System.currentTimeMillis()).longValue();
           drawable4.bindLong(nextColumn, timestamp);
           drawable4.execute();
           // The statement is reused, so bindings are cleared after it runs.
           drawable4.clearBindings();
           break;
        // Kind 14: replaces the handler's list with a new one on each run, dropping old entries;
        // the 26 entries keep the order of these add calls and are all built on the payload
        // overlay layer.
        case 14:
           ((PagerTouchHandler)drawable1).pages = new ArrayList<>();
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 8));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 7));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 6));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 5));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 1));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 0));
           ((PagerTouchHandler)drawable1).pages.add(new BookmarkGesture((OverlayLayer)drawable));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 3));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 2));
           ((PagerTouchHandler)drawable1).pages.add(new GestureAction((OverlayLayer)drawable, 4));
           ((PagerTouchHandler)drawable1).pages.add(new BackForwardGesture((OverlayLayer)drawable, 4));
           ((PagerTouchHandler)drawable1).pages.add(new ForwardBackGesture((OverlayLayer)drawable, 4));
           ((PagerTouchHandler)drawable1).pages.add(new BackForwardGesture((OverlayLayer)drawable, 5));
           ((PagerTouchHandler)drawable1).pages.add(new ForwardBackGesture((OverlayLayer)drawable, 5));
           ((PagerTouchHandler)drawable1).pages.add(new LeftEdgeSwipe((OverlayLayer)drawable, 0));
           ((PagerTouchHandler)drawable1).pages.add(new BackForwardGesture((OverlayLayer)drawable, 1));
           ((PagerTouchHandler)drawable1).pages.add(new ForwardBackGesture((OverlayLayer)drawable, 1));
           ((PagerTouchHandler)drawable1).pages.add(new RightEdgeSwipe((OverlayLayer)drawable, 0));
           ((PagerTouchHandler)drawable1).pages.add(new BackForwardGesture((OverlayLayer)drawable, 0));
           ((PagerTouchHandler)drawable1).pages.add(new ForwardBackGesture((OverlayLayer)drawable, 0));
           ((PagerTouchHandler)drawable1).pages.add(new LeftEdgeSwipe((OverlayLayer)drawable, 1));
           ((PagerTouchHandler)drawable1).pages.add(new BackForwardGesture((OverlayLayer)drawable, 3));
           ((PagerTouchHandler)drawable1).pages.add(new ForwardBackGesture((OverlayLayer)drawable, 3));
           ((PagerTouchHandler)drawable1).pages.add(new RightEdgeSwipe((OverlayLayer)drawable, 1));
           ((PagerTouchHandler)drawable1).pages.add(new BackForwardGesture((OverlayLayer)drawable, 2));
           ((PagerTouchHandler)drawable1).pages.add(new ForwardBackGesture((OverlayLayer)drawable, 2));
           break;
        case 15:
           // Kind 15: if the history item still has an id, its row delete is queued on the
           // closed-tab database's executor and the id is nulled, so a second run queues no second
           // delete; the target runnable runs afterwards in both cases.
           Long drawable5 = ((HistoryItem)drawable).id;
           if(drawable5 != null) {
              ClosedTabDatabase closedTabDatabase = ClosedTabStore.instance;
              long closedTabId = drawable5;
              closedTabDatabase.executor.execute(new DbDeleteTask(closedTabDatabase, closedTabId, 0));
              ((HistoryItem)drawable).id = null;
           }

           ((Runnable)drawable1).run();
           break;
        case 16:
           // Kind 16: same as kind 15 but for the history database, using its iconLoader executor
           // and DbDeleteTask kind 1; the target runnable runs whether or not an id was present.
           Long historyId = ((HistoryItem2)drawable).id;
           if(historyId != null) {
              HistoryDatabase historyDatabase = DatabaseHolder.database;
              long historyIdValue = historyId;
              historyDatabase.iconLoader.execute(new DbDeleteTask(historyDatabase, historyIdValue, 1));
              ((HistoryItem2)drawable).id = null;
           }

           ((Runnable)drawable1).run();
           break;
        // Kind 17 is built by the three-argument constructor that takes a ScriptEngine.
        case 17:
           ((ScriptEngine)drawable1).process((Dict)drawable);
           break;
        case 20:
           // Kind 20: shows the payload text in a dialog on the FlagTask's activity, whose only
           // button carries a kind 16 DialogActionListener holding this runnable.
           AlertDialogBuilder usageDialog = new AlertDialogBuilder((MainActivity)((FlagTask)drawable1).$o);
           AlertParams usageParams = (AlertParams)usageDialog.params;
           usageParams.title = "Current Disk Usage";
           usageParams.message = (String)drawable;
           DialogActionListener treeListener = new DialogActionListener(16, this);
           usageParams.positiveText = "Show file tree";
           usageParams.positiveListener = treeListener;
           usageDialog.show();
           break;
        case 21:
           // Kind 21: the target is the kind 22 runnable that posted this one, and that runnable's
           // own target must be a MainActivity for the dialog.
           AlertDialogBuilder infoDialog = new AlertDialogBuilder((MainActivity)((DispatchRunnable)drawable1).target);
           AlertParams infoParams = (AlertParams)infoDialog.params;
           infoParams.title = "Tab data info";
           infoParams.message = (String)drawable;
           infoDialog.show();
           break;
        case 22:
            // Kind 22: lists the tab's state directory one line per entry: "D " for a directory or
            // two spaces otherwise, then the formatted size, a space, the name and a newline.
            File[] drawable6 = ((Tab)drawable).stateDir.listFiles();
            String listing;
            // listFiles returns null when the path is not a readable directory, shown as "(none)";
            // an empty directory gives no lines at all.
            if(drawable6 == null) {
                listing = "(none)";
            } else {
                listing = "";
                for (File file : drawable6) {
                    listing = listing + (file.isDirectory() ? "D " : "  ") + CheckFilesDirActivity.formatSize
                            (file.length())
                            + " " + file.getName() + "\n";
                }

            }
           // The dialog is shown by a kind 21 runnable posted to the UI thread with this runnable
           // as its target, so this kind's target must be a MainActivity.
           app.http.ViewUtils2.runOnUiThread(new DispatchRunnable(this, listing, 21, false));
           break;
        case 23:
           // Kind 23: passes the frame and the payload view to
           // TouchBlockingFrame.recomputeWithSuper.
           TouchBlockingFrame.recomputeWithSuper((TouchBlockingFrame)drawable1, (View)drawable);
           break;
        case 24:
           // Kind 24: removes the tab's first observer entry whose element is the very ToggleState
           // held in the holder, compared by identity, then walks the owner chain up to the
           // MainActivity to refresh its panel for the tab.
           ToggleState removedState = (ToggleState)((ValueHolder)drawable1).value;
           Tab tab = (Tab)drawable;
           ArrayList entries = tab.tabObserver.entries;
           for(Object entry : entries) {
              if(((ScriptCallback)entry).element == removedState) {
                 // Breaking right after the removal keeps the for-each from advancing over the
                 // modified list, which would throw ConcurrentModificationException.
                 entries.remove(entry);
                 break;
              }
           }

           ((MainActivity)((TabManager)((TabGroup)tab.tabHost.owner).host.owner).tabGroupsHolder.owner)
                   .uiController.panel.updateTab(tab);
           break;
        case 25:
           // Kind 25: reads url and filename from the payload dictionary; without a url nothing
           // happens, while a missing filename is passed on as null.
           String drawable7 = ViewUtils2.getString((Dict)drawable, "url", null);
           String fileName = ViewUtils2.getString((Dict)drawable, "filename", null);
           if(drawable7 != null) {
              // The download callback goes through the main activity's request for the external
              // storage write permission, and also gets the tab's current page url and title.
              AppController.INSTANCE.mainActivity.requestPermission(
                      "android.permission.WRITE_EXTERNAL_STORAGE",
                      new FileDownloadCallback(AppController.INSTANCE.mainActivity, fileName, drawable7, (
                         (Tab)drawable1).model.url, ((Tab)drawable1).model.title)
                      );
           }
           break;
        case 26:
           // Kind 26: deletes the extension's include and exclude rows by id, binding NULL for a
           // null id.
           Long extensionId = (Long)drawable;
           SQLiteStatement statement = ((ExtensionStore)drawable1).deleteIncludeStatement;
           if (extensionId == null) {
               statement.bindNull(1);
           } else {
               statement.bindLong(1, extensionId);
           }

           // An SQLiteException is ignored, so the exclude delete still runs after a failed
           // include delete.
           try {
               statement.execute();
               statement.clearBindings();
           } catch (SQLiteException exception) {
           }

           statement = ((ExtensionStore)drawable1).deleteExcludeStatement;
           if (extensionId == null) {
               statement.bindNull(1);
           } else {
               statement.bindLong(1, extensionId);
           }

           try {
               statement.execute();
               statement.clearBindings();
           } catch (SQLiteException exception1) {
           }

           break;
        case 27:
           // Kind 27: lays out the payload frame from the registry's entries; one entry shows one
           // icon, two or more show the first two icons, and none hides the frame.
           int entryCount = ((ScriptRegistry)drawable1).entries.size();
           FrameLayout view = (FrameLayout)drawable;
           if(entryCount == 1) {
              ScriptCallback show = (ScriptCallback)((ScriptRegistry)drawable1).entries
                      .get(0);
              // A missing icon falls back to a bundled resource image, and every icon is scaled
              // with FileUtils.scaleBitmap at size 18.
              Bitmap iconBitmap = show.element.icon;
              Bitmap scaledIcon = FileUtils.scaleBitmap(iconBitmap == null ? BitmapFactory
                      .decodeResource(AppUtils.appContext.getResources(), 2131230996) : iconBitmap, 18);
              ImageView android1 = (ImageView)view.findViewById(2131296527);
              ImageView chrome1 = (ImageView)view.findViewById(2131296528);
              ImageView firefox1 = (ImageView)view.findViewById(2131296529);
              ImageView ios1 = (ImageView)view.findViewById(2131296530);
              ViewGroup.LayoutParams singleLayoutParams = view.getLayoutParams();
              TextView title1 = (TextView)view.findViewById(2131296843);
              // Without a label only the fourth image shows, and the frame wraps its width and
              // fills its parent's height (-2 and -1 are WRAP_CONTENT and MATCH_PARENT).
              if(TextUtils.isEmpty(show.label)) {
                 title1.setVisibility(View.GONE);
                 android1.setVisibility(View.GONE);
                 chrome1.setVisibility(View.GONE);
                 firefox1.setVisibility(View.GONE);
                 ios1.setImageBitmap(scaledIcon);
                 ios1.setVisibility(View.VISIBLE);
                 singleLayoutParams.width = -2;
                 singleLayoutParams.height = -1;
              } else {
                 // With a label the title shows beside the third image and the frame is 34 dp
                 // square.
                 title1.setText(show.label);
                 title1.setVisibility(View.VISIBLE);
                 android1.setVisibility(View.GONE);
                 chrome1.setVisibility(View.GONE);
                 ios1.setVisibility(View.GONE);
                 firefox1.setImageBitmap(scaledIcon);
                 firefox1.setVisibility(View.VISIBLE);
                 singleLayoutParams.width = AppUtils.dpToPx(34);
                 singleLayoutParams.height = AppUtils.dpToPx(34);
              }

              view.setLayoutParams(singleLayoutParams);
           } else {
              // Reached with zero entries; the frame is hidden and run returns before the layout
              // request below.
              if(((ScriptRegistry)drawable1).entries.size() < 2) {
                 view.setVisibility(View.GONE);
                 return;
              }

              // Only the first two entries are shown, in the first and second images; further
              // entries are ignored and the title is hidden.
              ScriptCallback first = (ScriptCallback)((ScriptRegistry)drawable1).entries
                      .get(0);
              ScriptCallback element2 = (ScriptCallback)((ScriptRegistry)drawable1).entries
                      .get(1);
              ToggleState state2 = first.element;
              ToggleState state = element2.element;
              ((TextView)view.findViewById(2131296843))
                 .setVisibility(View.GONE);
              Bitmap bitmap1 = state2.icon;
              Bitmap bitmap = state.icon;
              Bitmap firstSource = bitmap1 == null ? BitmapFactory
                      .decodeResource(AppUtils.appContext.getResources(), 2131230996) : bitmap1;
              Bitmap secondSource = bitmap == null ? BitmapFactory
                      .decodeResource(AppUtils.appContext.getResources(), 2131230996) : bitmap;
              Bitmap firstIcon = FileUtils.scaleBitmap(firstSource, 18);
              Bitmap secondIcon = FileUtils.scaleBitmap(secondSource, 18);
              ImageView android = (ImageView)view.findViewById(2131296527);
              ImageView chrome = (ImageView)view.findViewById(2131296528);
              ImageView firefox = (ImageView)view.findViewById(2131296529);
              ImageView ios = (ImageView)view.findViewById(2131296530);
              android.setImageBitmap(firstIcon);
              chrome.setImageBitmap(secondIcon);
              ios.setVisibility(View.GONE);
              firefox.setVisibility(View.GONE);
              android.setVisibility(View.VISIBLE);
              chrome.setVisibility(View.VISIBLE);
              // Sized 34 dp square, as in the labelled single-entry case.
              ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
              layoutparams.width = AppUtils.dpToPx(34);
              layoutparams.height = AppUtils.dpToPx(34);
              view.setLayoutParams(layoutparams);
           }

           // Reached for one or more entries: relays out the frame and makes it visible, undoing
           // an earlier hide.
           view.requestLayout();
           view.setVisibility(View.VISIBLE);
           break;
        case 28:
           // Adds one button per entry, four to a row. The last child of panel is reused
           // while it is a LinearLayout with fewer than four children; otherwise a new row is
           // appended. For example, 9 entries on an empty panel give rows of 4, 4 and 1.
           for(Object entry : ((ScriptRegistry)drawable1).entries) {
              // Each button gets a kind 7 ActionClickListener holding this runnable and its entry.
              ScriptCallback elemen = (ScriptCallback)entry;
              Bitmap icon = elemen.element.icon;
              String text = elemen.label;
              ActionClickListener listenerClick = new ActionClickListener(this,
                                                                           elemen, 7, false);
              SlexPanelActivity holder = (SlexPanelActivity)drawable;
              // A missing icon falls back to the same bundled resource image; here icons are
              // scaled at size 36.
              if(icon == null) {
                 icon = BitmapFactory.decodeResource(AppUtils.appContext.getResources(),
                                                            2131230996);
              }

              Bitmap scaledIcon = FileUtils.scaleBitmap(icon, 36);
              LinearLayout row = null;
              // The panel is not cleared first, so a second run appends after the existing
              // buttons, topping up a partial last row before starting new ones.
              if(holder.panel.getChildCount() > 0) {
                 View lastRow = holder.panel.getChildAt(holder.panel
                         .getChildCount() - 1);
                 if(lastRow instanceof LinearLayout) {
                    row = (LinearLayout)lastRow;
                 }
              }

              if(row == null || row.getChildCount() >= 4) {
                 row = new LinearLayout(AppUtils.appContext);
                 // New rows align their buttons to the right.
                 row.setGravity(Gravity.RIGHT);
                 holder.panel.addView(row, new LinearLayout
                         .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
              }

              View itemView = (FrameLayout)BaseActivity.appState.inflateView(2131493099);
              ImageView titleView = (ImageView)itemView.findViewById(2131296847);
              titleView.setImageBitmap(scaledIcon);
              TextView textView = (TextView)itemView.findViewById(2131296846);
              // An empty or null label hides the text; otherwise the text is shown, capped at 72
              // dp wide.
              if(TextUtils.isEmpty(text)) {
                 textView.setVisibility(View.GONE);
              } else {
                 textView.setMaxWidth(AppUtils.dpToPx(72));
                 textView.setText(text);
                 textView.setVisibility(View.VISIBLE);
              }

              itemView.setOnClickListener(listenerClick);
              row.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
           }
           break;
      }

   }
}
