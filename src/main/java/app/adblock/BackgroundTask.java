/*
 * Runs one of many unrelated UI and storage jobs, chosen by taskId and applied to target, so a
 * single Runnable type can be queued, posted or executed for each. The constructor only stores the
 * pair. run() casts target to the type its case expects, so a task built with the wrong target
 * type fails with a ClassCastException when it runs. Cases reach shared state through their target
 * or through singletons: preferences, bookmark database fields, overlay views, the active tab from
 * TabManager.instance and gesture owners. Some tasks start others: case 23 wraps itself in a case
 * 22 task, and the default case submits work to ExecutorHolder.executor.
 */
package app.adblock;

import app.actions.MenuCommand;

import app.dialog.AlertParams;

import app.autofill.AutofillSettingsFragment;
import app.autofill.AutofillStore;
import app.autofill.EntryClickListener;

import app.bookmark.AccountSyncTask;
import app.bookmark.ActionClickListener;
import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkDbHelper;
import app.bookmark.BookmarkFolderFragment;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.BookmarkStore;
import app.bookmark.BookmarkUploadRunnable;
import app.bookmark.EditActionListener;
import app.bookmark.EditInGroupClickListener;
import app.bookmark.FolderEditClickListener;
import app.bookmark.FolderEditRunnable;
import app.bookmark.ItemListAdapter;
import app.bookmark.ItemLongClickHandler;
import app.bookmark.ListItem;

import app.browser.overlay.AnimationEndListener;
import app.browser.overlay.AutoHideView;
import app.browser.overlay.CardListPanel;
import app.browser.overlay.ClickHandler;
import app.browser.overlay.ClipboardCopyTask;
import app.browser.overlay.CopyTextTask;
import app.browser.overlay.DeferredAction;
import app.browser.overlay.DismissHandler;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.LongClickHandler;
import app.browser.overlay.MainOverlayController;
import app.browser.overlay.MultiLongClickHandler;
import app.browser.overlay.OverlayLayer;
import app.browser.overlay.OverlayTask;
import app.browser.overlay.ProgressIndicator;
import app.browser.overlay.TabActionTask;
import app.browser.overlay.ToolbarState;
import app.browser.overlay.ViewUpdater;

import app.dialog.AlertDialogBuilder;

import app.favicon.GroupedActionRunnable;
import app.favicon.GroupedListAdapter;
import app.favicon.HistoryLongClickListener;

import app.font.ActionMenuDialog;

import app.gesture.DelayedActionTask;
import app.gesture.PagingGesture;

import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.ViewUtils2;

import app.media.Constants;

import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import android.content.res.TypedArray;
import android.database.SQLException;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import java.util.Iterator;
import java.util.regex.Matcher;

import userscript.ScriptBuilder;

public final class BackgroundTask implements Runnable {
    /**
     * Picks the branch in run(). Values 0 to 28 have their own case; any other value, negative
     * ones included, falls to the default branch, which expects a HistoryLongClickListener.
     */
    public final int taskId;
    /**
     * What the chosen case works on. Its required type depends on taskId, and some cases go
     * through it to a further object, as case 22 goes through a BackgroundTask to a ClickHandler.
     */
    public final Object target;

    public BackgroundTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        // Step applied to the tab index in case 18; it stays 1 unless that case sets it to -1.
        int fLoad = 1;
        Object target = this.target;
        switch (this.taskId) {
            case 0:
                // Stores the filter's current block count in its preference; AdBlockFilter
                // registers this task with taskId 0 in onPauseTasks.
                Constants.defaultInstance.blockedCountPref.setValue(((AdBlockFilter) target).blockCount);
                break;
            case 1:
                ((EntryClickListener) ((ScrollWebView) target).root).owner.adapter.notifyDataSetChanged();
                break;
            case 2:
                ((AutofillSettingsFragment) target).adapter.notifyDataSetChanged();
                break;
            case 3:
                AutofillStore autofillStore = (AutofillStore) target;
                AutofillStore.load(autofillStore);
                // Loads the store, then sets its name to a javascript: URL. The script gathers
                // every INPUT whose type is in the listed set, recording type, name, form action
                // (empty without a form), value and checked. Any exception leaves the list null.
                // The ScriptBuilder fragment, given the entries object, is placed inside the same
                // immediately invoked function.
                autofillStore.name =
                        "javascript:(function(){var r = [];try {var inputs = document.getElementsByTagName('INPUT');" +
                                "for(var i = 0; i < inputs.length; ++i) {  var e = inputs[i];  var t = (e.type||'').toLowerCase();  " +
                                "if (t=='checkbox' || t=='radio' || t=='password' ||      t=='text' || t=='search' ||  t=='tel' || t=='url' || t=='email' ||      " +
                                "t=='datetime' || t=='date' || t=='month' || t=='week' || t=='time' || t=='datetime-local' ||      " +
                                "t=='number' || t=='range' || t=='color') {    var m = {};    m['type'] = t;    m['name'] = e.name||'';    " +
                                "m['action'] = (e.form ? e.form.action||'' : '');    m['value'] = e.value||'';    m['checked'] = e.checked||false;    r.push(m);  }}} catch(e) { r = null }"
                                + new ScriptBuilder(2, autofillStore).build("'entries': r||null")
                                + ";})();";
                break;
            case 4:
                ItemListAdapter callback = ((BookmarkUploadRunnable) target).callback;
                // Applies the pending label edits once the item is saved: it is added to the labels
                // in pendingAdds, then taken out of those in pendingRemoves.
                Iterator<Long> it = callback.pendingAdds.iterator();
                while (it.hasNext()) {
                    callback.parent.removeChild(it.next());
                }
                // Both sets are walked in full, adds before removes, so for an id in both sets the
                // removal pass runs last.
                Iterator<Long> it2 = callback.pendingRemoves.iterator();
                while (it2.hasNext()) {
                    callback.parent.attachTo(it2.next());
                }
                // With no parent id and nothing pending to add, it is added to the label fetched
                // from the database.
                if (callback.parent.id == null && callback.pendingAdds.isEmpty()) {
                    callback.parent.removeChild(((BookmarkLabel) BookmarkStore.DATABASE.getItemsAsync().takeValue()).id);
                }
                break;
            case 5:
                // Retries opening the database after an SQLException has reset it; gives up when
                // the database itself cannot be opened
                while (true) {
                    BookmarkDatabase bookmarkDatabase = (BookmarkDatabase) target;
                    // Each attempt starts with empty id and guid caches and rereads the
                    // initialized flag from its preference, so nothing cached by a failed attempt
                    // carries over.
                    bookmarkDatabase.idCache.clearMap();
                    bookmarkDatabase.guidCache.clearMap();
                    bookmarkDatabase.initialized = Constants.defaultInstance.bookmarkInitializedPref.getValue();
                    BookmarkDbHelper bookmarkDbHelper = null;
                    try {
                        bookmarkDbHelper = new BookmarkDbHelper(bookmarkDatabase);
                        // getWritableDatabase on the helper opens the database. Every statement
                        // compiled below needs that handle, so they must come after it.
                        bookmarkDatabase.database = bookmarkDbHelper.getWritableDatabase();
                        bookmarkDatabase.insertElementStatement = bookmarkDatabase.database.compileStatement("INSERT INTO elements (type,guid,name,url,comment,color,add_time,update_time,permanent,parent,orders,extra) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);");
                        bookmarkDatabase.updateElementStatement = bookmarkDatabase.database.compileStatement("UPDATE elements SET type=?,guid=?,name=?,url=?,comment=?,color=?,add_time=?,update_time=?,permanent=?,parent=?,orders=?,extra=? WHERE _id=? ;");
                        bookmarkDatabase.deleteElementStatement = bookmarkDatabase.database.compileStatement("DELETE FROM elements WHERE _id=? ;");
                        // INSERT OR IGNORE turns adding an existing label and item pair into a
                        // no-op.
                        bookmarkDatabase.insertLabelItemStatement = bookmarkDatabase.database.compileStatement("INSERT OR IGNORE INTO label_item (label,item) VALUES (?,?);");
                        bookmarkDatabase.deleteLabelItemStatement = bookmarkDatabase.database.compileStatement("DELETE FROM label_item WHERE label=? AND item=? ;");
                        // Removes every pairing in which the given id is either the label or the
                        // item.
                        bookmarkDatabase.deleteLabelOrItemStatement = bookmarkDatabase.database.compileStatement("DELETE FROM label_item WHERE label=? OR item=? ;");
                        // REPLACE overwrites the row for a guid already present in isolated.
                        bookmarkDatabase.countStatement = bookmarkDatabase.database.compileStatement("REPLACE INTO isolated (guid,visit_count,visit_time) VALUES (?,?,?);");
                        // Drops isolated rows whose guid no longer names any element.
                        bookmarkDatabase.database.execSQL("DELETE FROM isolated WHERE guid NOT IN (SELECT guid FROM elements);");
                        bookmarkDatabase.createDefaults();
                        // Seeding runs only when the helper reports it created the database. It
                        // first adds a toolbar label under the element found by a fixed guid, then
                        // adds the default bookmarks from resource arrays.
                        if (bookmarkDbHelper.created) {
                            Long toolbarId = bookmarkDatabase.findByGuid("{00000000-0000-0000-2000-000000000001}").id;
                            BookmarkItem toolbar = new BookmarkLabel(
                                    null, "{84B978B3-6E59-453E-A9F5-F52D205F738E}", AppUtils.appContext.getString(R.string.bookmark_toolbar),
                                    null, "", 2, null, null, Boolean.FALSE,
                                    toolbarId,
                                    null, null, null, null);
                            // Saved before the loop, because the loop adds items to toolbar.id.
                            toolbar.saveInternal(bookmarkDatabase, false, null);

                            String[] defaultGuids = AppUtils.appContext.getResources().getStringArray(2130903045);
                            String[] defaultNames = AppUtils.appContext.getResources().getStringArray(2130903046);
                            String[] defaultUrls = AppUtils.appContext.getResources().getStringArray(2130903047);
                            TypedArray defaultPermanent = AppUtils.appContext.getResources().obtainTypedArray(2130903044);
                            // If names and urls differ in length, a RuntimeException aborts
                            // seeding before any default item is saved.
                            if (defaultNames.length != defaultUrls.length) {
                                throw new RuntimeException("default bookmark data is invalid");
                            }
                            Long allItemsId = bookmarkDatabase.findByGuid("{00000000-0000-0000-1000-000000000001}").id;
                            Long permanentLabelId = bookmarkDatabase.findByGuid("{00000000-0000-0000-3000-000000000002}").id;
                            Long normalLabelId = bookmarkDatabase.findByGuid("{00000000-0000-0000-3000-000000000001}").id;
                            // Each default becomes a ListItem whose parent is allItemsId, with
                            // zero add and update times, and is saved before its labels are
                            // attached.
                            for (int i = 0; i < defaultNames.length; ++i) {
                                BookmarkItem listItem = new ListItem(
                                        null, defaultGuids[i], defaultNames[i], defaultUrls[i], "", null,
                                        0L, 0L, Boolean.FALSE,
                                        allItemsId,
                                        null, null, null, null);
                                listItem.saveInternal(bookmarkDatabase, false, null);
                                // getBoolean falls back to false, so items with a false or missing
                                // flag go into the two labels looked up by guid, and flagged items
                                // go into the new toolbar label.
                                if (!defaultPermanent.getBoolean(i, false)) {
                                    bookmarkDatabase.addToLabel(permanentLabelId, listItem.id);
                                    bookmarkDatabase.addToLabel(normalLabelId, listItem.id);
                                } else {
                                    bookmarkDatabase.addToLabel(toolbar.id, listItem.id);
                                }
                            }
                            // Releases the TypedArray once every flag has been read.
                            defaultPermanent.recycle();
                        }
                        // A successful open ends the task; only an SQLException reaches the retry
                        // path.
                        return;
                    } catch (SQLException e) {
                        // With a handle, createTables(database, true) runs on it, then the handle
                        // is closed and nulled and the loop tries again from cleared caches.
                        boolean opened = bookmarkDatabase.database != null;
                        if (opened) {
                            bookmarkDatabase.createTables(bookmarkDatabase.database, true);
                            bookmarkDatabase.database.close();
                            bookmarkDatabase.database = null;
                        }
                        if (bookmarkDbHelper != null) {
                            bookmarkDbHelper.close();
                        }
                        // With no handle there is nothing to rebuild, so the task stops and leaves
                        // database null.
                        if (!opened) {
                            return;
                        }
                    }
                }
            case 6:
                ((EditInGroupClickListener) target).activity.adapter.refresh();
                break;
            case 7:
                ((EditActionListener) target).activity.adapter.reload();
                break;
            case 8:
                ((FolderEditClickListener) target).activity.adapter.reload();
                break;
            case 9:
                ((FolderEditActivity) ((ItemLongClickHandler) target).target).adapter.reload();
                break;
            case 10:
                ((BookmarkFolderFragment) ((FolderEditRunnable) target).target.target).adapter.applyFilter();
                break;
            case 11:
                CardListPanel panel = (CardListPanel) target;
                View view;
                // When expanded, visible collapsedViews fade out and become INVISIBLE; otherwise
                // the same is done to tabBarViews. Views that are not VISIBLE are skipped, so
                // running this twice does not replay the animation.
                if (panel.expanded) {
                    Iterator<View> it3 = panel.collapsedViews.iterator();
                    while (it3.hasNext()) {
                        view = it3.next();
                        if (view.getVisibility() == View.VISIBLE) {
                            view.startAnimation(CardListPanel.fadeOutAnimation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    Iterator<View> it4 = panel.tabBarViews.iterator();
                    while (it4.hasNext()) {
                        view = it4.next();
                        if (view.getVisibility() == View.VISIBLE) {
                            view.startAnimation(CardListPanel.fadeOutAnimation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case 12: {
                CardListPanel cards = (CardListPanel) ((ViewUpdater) target).target;
                // Lays the cards out again for the panel's current expanded state.
                cards.layoutItems(cards.expanded);
                break;
            }
            case 13:
                AutoHideView autoHideView = (AutoHideView) target;
                // A null or already hidden view is skipped. GONE, unlike the INVISIBLE of case 11,
                // also gives up the view's layout space.
                if (autoHideView.view != null && autoHideView.view.getVisibility() == View.VISIBLE) {
                    autoHideView.view.startAnimation(AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.quick_fade_out));
                    autoHideView.view.setVisibility(View.GONE);
                    break;
                }
                break;
            case 14:
                AnimationEndListener animationEndListener = (AnimationEndListener) target;
                ((MainOverlayController) animationEndListener.owner).container.removeView(animationEndListener.view);
                break;
            case 15:
                AnimationEndListener animationEndListener2 = (AnimationEndListener) target;
                ((OverlayTask) animationEndListener2.owner).owner.container.removeView(animationEndListener2.view);
                break;
            case 16:
                AnimationEndListener animationEndListener3 = (AnimationEndListener) target;
                ((OverlayLayer) animationEndListener3.owner).host.container.removeView(animationEndListener3.view);
                break;
            case 17:
                ProgressIndicator progressIndicator = (ProgressIndicator) target;
                int level = progressIndicator.currentLevel;
                int targetLevel = progressIndicator.targetLevel;
                // Moves currentLevel a sixth of the remaining distance per tick, at least 5; a
                // level above the target snaps down to it. From 0 toward 6000 the steps are 1000,
                // then 833. From 9998 toward 10000 the minimum step gives 10003.
                if (level < targetLevel) {
                    int amount = Math.max(5, (targetLevel - level) / 6);
                    progressIndicator.currentLevel += amount;
                } else if (level > targetLevel) {
                    progressIndicator.currentLevel = targetLevel;
                }
                progressIndicator.indicatorView.getBackground().setLevel(progressIndicator.currentLevel);
                // Drawable levels run 0 to 10000, so reaching 10000 stops the indicator. Otherwise
                // hideTask is posted again after 30 ms until the level equals the target, and an
                // overshoot below 10000 is pulled back on the next tick.
                if (progressIndicator.currentLevel >= 10000) {
                    progressIndicator.setRunning(false);
                } else if (progressIndicator.currentLevel != progressIndicator.targetLevel) {
                    ViewUtils2.postDelayed(progressIndicator.hideTask, 30L);
                }
                break;
            case 18:
                Tab tab2 = TabManager.instance.getActiveTab();
                int indexOf = ((TabGroup) tab2.tabHost.owner).tabs.indexOf(tab2);
                ToolbarState toolbarState = (ToolbarState) target;
                // The state field serves as direction here. 4 closes the tab after the active one
                // and 5 the tab before it. Any other value, or a missing neighbour, does nothing.
                int direction = toolbarState.state;
                // With the active tab at index 2 of 5, direction 4 selects index 3 and direction 5
                // selects index 1. At index 4 direction 4 stops, as does direction 5 at index 0.
                // The index comes from the active tab's group, while the upper bound uses
                // tabView.tabs.
                if (direction != 4 || indexOf >= toolbarState.tabView.tabs.size() - 1) {
                    if (direction != 5 || indexOf <= 0) {
                        break;
                    } else {
                        fLoad = -1;
                    }
                }
                toolbarState.tabView.getTab(indexOf + fLoad).select();
                // startIndex follows the same step, and hideTask is posted 600 ms later.
                toolbarState.startIndex += fLoad;
                ViewUtils2.postDelayed(toolbarState.hideTask, 600L);
                break;
            case 19:
                ((Toolbar) ((ActionClickListener) target).data).showOverflowMenu();
                break;
            case 20:
                ((FeedPanel) ((DispatchRunnable) target).target).hide();
                MainOverlayController mainOverlayController = FeedPanel.appController.mainActivity.uiController;
                if (mainOverlayController != null) {
                    mainOverlayController.releaseViews();
                    break;
                }
                break;
            case 21:
                FeedPanel feedPanel = (FeedPanel) ((MultiLongClickHandler) target).second;
                // Cancels the panel's pending hideTask before the menu is built and shown.
                ViewUtils2.removeCallbacks(feedPanel.hideTask);
                Tab tab3 = TabManager.instance.getActiveTab();
                String title = tab3.model.title;
                String url = tab3.model.url;
                // The matcher is handed to the DispatchRunnable, and find() then runs on it as
                // that item's condition, so the runnable holds it after its first match attempt.
                Matcher matcher = FeedPanel.URL_PATTERN.matcher(url);
                ActionMenuDialog builder = new ActionMenuDialog(FeedPanel.appController.currentActivity(), title);
                // Each item pairs a string resource, an action and a boolean computed now from the
                // tab. Several depend on the tab not being blank, one on URL_PATTERN matching, one
                // on FileUtils.canClearIsolated, one on clipboard text, and one on the URL not
                // already starting with view-source:.
                builder.addItem(2131820653, new DispatchRunnable(feedPanel, tab3, 12, false), true);
                builder.addItem(2131821298, new TabActionTask(tab3, 4), true);
                builder.addItem(2131821155, new TabActionTask(tab3, 3), true);
                builder.addItem(2131820681, new MenuCommand(8), !tab3.isBlank());
                builder.addItem(2131820725, new MenuCommand(7), !tab3.isBlank());
                builder.addItem(2131821268, new MenuCommand(6), !tab3.isBlank());
                builder.addItem(2131821149, new DispatchRunnable(tab3, 11, matcher), matcher.find());
                builder.addItem(2131820770, new TabActionTask(tab3, 2), FileUtils.canClearIsolated());
                builder.addItem(2131820733, new ClipboardCopyTask(title, 1), true);
                builder.addItem(2131820735, new ClipboardCopyTask(url, 0), true);
                builder.addItem(2131820734, new CopyTextTask(title, url, 1), true);
                builder.addItem(2131821172, new MenuCommand(4), AppUtils.hasClipboardText());
                builder.addItem(2131820588, new CopyTextTask(title, url, 0), true);
                builder.addItem(2131821433, new TabActionTask(tab3, 1), !(tab3.model.url != null && tab3.model.url.startsWith("view-source:")));
                builder.addItem(2131821179, new TabActionTask(tab3, 0), !tab3.isBlank());
                // Open file: the document picker it starts came with KitKat.
                builder.addItem(2131821148, new DeferredAction(feedPanel, 0), FileUtils.isAtLeastKitKat());
                DismissHandler dismissHandler = new DismissHandler(feedPanel);
                AlertDialogBuilder alertDialogBuilder = (AlertDialogBuilder) builder.dialogBuilder;
                ((AlertParams) alertDialogBuilder.params).onDismissListener = dismissHandler;
                builder.show();
                break;
            case 22:
                ((ClickHandler) ((BackgroundTask) target).target).owner.hide();
                MainOverlayController mainOverlayController2 = FeedPanel.appController.mainActivity.uiController;
                if (mainOverlayController2 != null) {
                    mainOverlayController2.releaseViews();
                    break;
                }
                break;
            case 23:
                // A blank active tab opens BookmarkHistoryActivity. Otherwise AccountSyncTask runs
                // with argument 3 and is handed a case 22 task that wraps this one.
                if (TabManager.instance.getActiveTab().isBlank()) {
                    BookmarkHistoryActivity.launch();
                }
                else {
                    new AccountSyncTask(TabManager.instance.getActiveTab(), new BackgroundTask(22, this)).execute(3);
                }
                break;
            case 24:
                // While the owner reports loading, the active tab's WebView stops loading if the
                // tab has a view; otherwise the active tab reloads.
                if (((ClickHandler) target).owner.loading) {
                    WebViewFrame tabView2 = TabManager.instance.getActiveTab().model.view;
                    if (tabView2 != null) {
                        tabView2.webView.stopLoading();
                        break;
                    }
                } else {
                    TabManager.instance.getActiveTab().model.reload();
                    break;
                }
                break;
            case 25:
                // The same choice for the whole active group: stop every tab that has a view, or
                // update the group's tab colors.
                if (((LongClickHandler) target).owner.loading) {
                    Iterator<Tab> it5 = TabManager.instance.activeGroup.tabs.iterator();
                    while (it5.hasNext()) {
                        WebViewFrame tabView3 = it5.next().model.view;
                        if (tabView3 != null) {
                            tabView3.webView.stopLoading();
                        }
                    }
                    break;
                } else {
                    TabManager.instance.activeGroup.updateTabColors();
                    break;
                }
            case 26:
                // Cases 26 to 28 report one result to callback: TRUE when a gesture was handled,
                // FALSE when owner.consumed is already set or no gesture qualifies. The first
                // qualifying gesture in pages order wins, and return skips the FALSE call.
                if (!((DelayedActionTask) target).owner.consumed) {
                    for (PagingGesture gesture : ((DelayedActionTask) target).owner.pages) {
                        if (!gesture.active) {
                            continue;
                        }
                        // Ending a gesture leaves consumed as it was, unlike the start cases 27
                        // and 28.
                        gesture.onEnd();
                        ((DelayedActionTask) target).callback.onResult(Boolean.TRUE);
                        return;
                    }
                }
                ((DelayedActionTask) target).callback.onResult(Boolean.FALSE);
                break;
            case 27:
                if (!((DelayedActionTask) target).owner.consumed) {
                    for (PagingGesture gesture : ((DelayedActionTask) target).owner.pages) {
                        if (!gesture.active) {
                            continue;
                        }
                        // Starting a gesture sets consumed, so later tasks of cases 26 to 28 on
                        // the same owner report FALSE while it stays set.
                        gesture.onStart();
                        ((DelayedActionTask) target).callback.onResult(Boolean.TRUE);
                        ((DelayedActionTask) target).owner.consumed = true;
                        return;
                    }
                }
                ((DelayedActionTask) target).callback.onResult(Boolean.FALSE);
                break;
            case 28:
                if (!((DelayedActionTask) target).owner.consumed) {
                    for (PagingGesture gesture : ((DelayedActionTask) target).owner.pages) {
                        // Only gestures that are both edge gestures and active can start here.
                        if (!gesture.isEdgeGesture() || !gesture.active) {
                            continue;
                        }
                        gesture.onStart();
                        ((DelayedActionTask) target).callback.onResult(Boolean.TRUE);
                        ((DelayedActionTask) target).owner.consumed = true;
                        return;
                    }
                }
                ((DelayedActionTask) target).callback.onResult(Boolean.FALSE);
                break;
            default:
                // Any taskId without its own case lands here, so target must be a
                // HistoryLongClickListener. The grouped action is sent to the shared executor only
                // when the owner has an adapter.
                GroupedListAdapter groupedListAdapter = ((HistoryLongClickListener) target).owner.adapter;
                if (groupedListAdapter != null) {
                    ExecutorHolder.executor.execute(new GroupedActionRunnable(0, groupedListAdapter));
                    break;
                }
                break;
        }
    }
}
