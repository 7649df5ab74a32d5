/*
 * Runs one of several small jobs chosen by taskType, casting target and argument to the types that
 * job expects: applying a user-agent rule and reloading a tab, reordering recently used tabs and
 * unloading the oldest past a limit, answering a client-certificate request from KeyChain, pruning
 * a storage directory, queuing a closed tab's row for the database, reopening the last closed
 * entry, handing a new WebView to a window-creation message, or updating tab icons. Case 2 and
 * case 1 work as a pair: case 2 pops a history entry and posts a case 1 task that opens it. Most
 * cases end with return, so exactly one job runs per instance.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.os.Message;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.bookmark.FlagTask;
import app.favicon.ClosedTabDatabase;
import app.favicon.ClosedTabStore;
import app.favicon.DbWriteCallable;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.media.AppController;
import app.media.Constants;
import app.settings.UserAgentRule;
import app.ui.TabStack;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.regex.Pattern;

public final class BackgroundTask implements Runnable
{
    /**
     * taskType picks the branch in run, and each branch casts target and argument on its own, so a
     * pair built for another branch fails with ClassCastException when the task runs.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    public BackgroundTask(final Object target, final int taskType, final Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Used only by case 0, where it records whether the opener had a pending runnable that had
        // to be cancelled.
        boolean hadPending = true;
        final Object argument = this.argument;
        final Object target = this.target;
        switch (this.taskType) {
            case 6: {
                final WebTab tab = (WebTab)target;
                final String url = tab.url;
                final UserAgentRule userAgentRule = (UserAgentRule)argument;
                // The rule is applied only when launch(url) returns false: it is stored on the
                // tab, and if the tab has a view, the page is reloaded.
                if (!userAgentRule.launch(url)) {
                    tab.historyEntry = userAgentRule;
                    final WebViewFrame view = tab.view;
                    if (view != null) {
                        final WebSettings settings = view.webView.getSettings();
                        if (userAgentRule.userAgent != null) {
                            // A non-deletable rule with a user agent hands a FlagTask built from
                            // the rule's description to ViewUtils2.post before the agent string
                            // changes.
                            if (!userAgentRule.deletable) {
                                final String description = userAgentRule.describe();
                                final Pattern pattern = AppUtils.versionSuffixPattern;
                                ViewUtils2.post(new FlagTask(description, false, 3));
                            }
                            // A null userAgent leaves the settings as they are, but the tab is
                            // still reloaded.
                            settings.setUserAgentString(userAgentRule.userAgent);
                        }
                        tab.reload();
                    }
                }
                return;
            }
            case 5: {
                final TabPresenter tabPresenter = (TabPresenter)target;
                final LinkedList recentTabs = ((TabManager)tabPresenter.owner).recentTabs;
                final Tab tab2 = (Tab)argument;
                // Removing and then adding moves tab2 to the tail, so the list runs from least to
                // most recently used at the head; the active tab is then moved behind it, but only
                // if it was already in the list.
                recentTabs.remove(tab2);
                final TabManager manager = (TabManager)tabPresenter.owner;
                manager.recentTabs.add(tab2);
                if (tab2 != manager.getActiveTab() && manager.recentTabs.remove(manager.getActiveTab())) {
                    manager.recentTabs.add(manager.getActiveTab());
                }
                // popupHeight caps how many tabs stay in the list, and zero or less turns trimming
                // off; for example, a cap of 3 with 5 entries polls the 2 oldest from the head.
                if (manager.popupHeight > 0) {
                    while (manager.recentTabs.size() > manager.popupHeight) {
                        final Tab tab3 = (Tab)manager.recentTabs.poll();
                        final WebTab model = tab3.model;
                        // Each evicted tab first saves its state; its model is then replaced by a
                        // new WebTab built from the old context, url, title and scroll position
                        // plus the old model, and its strip view, if any, is reset.
                        model.saveState(Constants.defaultInstance.offlineArchive.getValue(), new TabDelayedTask(model, 0));
                        final WebTab model2 = tab3.model;
                        tab3.model = new WebTab(model2.context, model2.url, model2.title, model2.scrollPosition, model2);
                        final TabStripView tabView = tab3.tabView;
                        if (tabView != null) {
                            tabView.views.setDivider(true);
                            tab3.tabView.setLoading(false);
                            tab3.tabView.views.setBadge(tab3.locked, false);
                        }
                    }
                }
                return;
            }
            case 7: {
                final ClientCertAliasCallback clientCertAliasCallback = (ClientCertAliasCallback)target;
                final String alias = (String)argument;
                try {
                    // Both KeyChain lookups block, which is why ClientCertAliasCallback runs this
                    // case on an executor; a failure in either makes the request ignored rather
                    // than cancelled.
                    final PrivateKey privateKey = KeyChain.getPrivateKey(AppUtils.appContext, alias);
                    final X509Certificate[] certificateChain = KeyChain.getCertificateChain(AppUtils.appContext, alias);
                    clientCertAliasCallback.request.proceed(privateKey, certificateChain);
                }
                catch (InterruptedException | KeyChainException ex) {
                    clientCertAliasCallback.request.ignore();
                }
                return;
            }
            case 4: {
                File[] listFiles = ((TabManager)target).leveldbDir.listFiles();
                // listFiles gives null when the directory is missing or unreadable; the empty
                // array makes the loop do nothing.
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    final File file = listFiles[i];
                    // argument is the set of files to keep, and it is emptied of each match as it
                    // is found; every directory entry not in the set is deleted recursively.
                    if (!((HashSet)argument).remove(file)) {
                        FileUtils.deleteRecursively(file, null);
                    }
                }
                return;
            }
            case 3: {
                final ThumbnailSaveTask thumbnailSaveTask = (ThumbnailSaveTask)target;
                TabState state = (TabState)argument;
                // A null state is loaded from file if that file exists; a null bitmap is read from
                // outputFile and decoded only when the stored object is a byte array, otherwise it
                // stays null.
                if (state == null && thumbnailSaveTask.file.exists()) {
                    state = TabState.loadFromFile(thumbnailSaveTask.file);
                }
                Bitmap thumbnail = thumbnailSaveTask.bitmap;
                if (thumbnail == null && thumbnailSaveTask.outputFile.exists()) {
                    final Object data = FileUtils.readObject(thumbnailSaveTask.outputFile);
                    thumbnail = (data instanceof byte[]) ? FileUtils.decodeBitmap((byte[])data) : null;
                }
                final String[] columns = ClosedTabDatabase.LIST_COLUMNS;
                final ClosedTabDatabase instance = ClosedTabStore.instance;
                final Integer size = thumbnailSaveTask.size;
                final Boolean recycle = thumbnailSaveTask.recycle;
                // Only the row is gathered here, stamped with the current time in milliseconds;
                // the write itself runs on the database's own executor.
                final Long now = System.currentTimeMillis();
                instance.executor.submit(new DbWriteCallable(instance, thumbnailSaveTask.title, thumbnailSaveTask.url, size, thumbnailSaveTask.path, recycle, now, thumbnail, state));
                return;
            }
            case 2: {
                final TabStack tabStack = (TabStack)target;
                // The stack is loaded before removeLast; an empty list would make
                // LinkedList.removeLast throw NoSuchElementException.
                TabStack.ensureLoaded(tabStack);
                final HistoryEntry entry = (HistoryEntry)((LinkedList)tabStack.entries).removeLast();
                // This task is the target of the posted case 1 task, so case 1 reads this task's
                // argument as the TabGroup, which means a case 2 task must be built with a
                // TabGroup argument.
                ViewUtils2.post(new BackgroundTask(this, 1, entry));
                return;
            }
            case 1: {
                final TabGroup tabGroup = (TabGroup)((BackgroundTask)target).argument;
                final HistoryEntry historyEntry = (HistoryEntry)argument;
                // The new tab goes right after the selected one; for example, selected index 2
                // places it at 3. It is then selected.
                new Tab(tabGroup.internalHost, tabGroup.selectedIndex + 1, historyEntry.url, historyEntry.title, historyEntry.index, historyEntry.referrer, historyEntry.pinned, null, null).select();
                return;
            }
            case 0: {
                final CustomWebChromeClient chromeClient = (CustomWebChromeClient)target;
                final WebTab tab4 = chromeClient.tab;
                final Runnable pendingRunnable = tab4.pendingRunnable;
                // Any pending runnable on the opener's view is cancelled and cleared before the
                // child tab is created.
                if (pendingRunnable != null) {
                    tab4.view.cancelCallback(pendingRunnable);
                    tab4.pendingRunnable = null;
                }
                else {
                    hadPending = false;
                }
                final WebTab opener = chromeClient.tab;
                // The child's WebView is created at once and put into the message's
                // WebViewTransport, and sendToTarget returns it to WebView to complete the
                // new-window request.
                final Tab tab5 = ((Tab)opener.context.owner).openChildTab(null);
                final WebTab model3 = tab5.model;
                model3.createWebView();
                final Message message = (Message)argument;
                ((WebView.WebViewTransport)message.obj).setWebView(model3.view.webView);
                message.sendToTarget();
                // Only when a long-press was pending is the opener switched; otherwise select() is
                // called on the new tab.
                if (hadPending) {
                    WebTab.onTabSwitched(opener);
                }
                else {
                    tab5.select();
                }
                return;
            }
            default: {
                final TabWebViewClient tabWebViewClient = (TabWebViewClient)target;
                final WebTab tab6 = tabWebViewClient.tab;
                final AppController app = WebTab.app;
                // Any other taskType treats target as a TabWebViewClient: the tab schedules its
                // idle pause, and a non-null bitmap cancels the owning Tab's preview loader and
                // becomes the icon on its strip and group views where they exist.
                tab6.scheduleIdlePause();
                final Bitmap bitmap = (Bitmap)argument;
                if (bitmap != null) {
                    final Tab tab7 = (Tab)tabWebViewClient.tab.context.owner;
                    final Runnable previewLoader = tab7.previewLoader;
                    if (previewLoader != null) {
                        Tab.DEFAULT_CHROME_STYLE.handler.removeCallbacks(previewLoader);
                        tab7.previewLoader = null;
                    }
                    final TabStripView tabView2 = tab7.tabView;
                    if (tabView2 != null) {
                        tabView2.views.setIcon(bitmap, tabView2.controller.isBlank());
                    }
                    final GroupTabView groupView = tab7.groupView;
                    if (groupView != null) {
                        groupView.viewHolder.setIcon(bitmap, groupView.tabModel.isBlank());
                    }
                }
                return;
            }
        }
    }
}
