/*
 * Keeps the browser's tab groups and the active group, and runs the work that spans all tabs. That
 * work covers opening URLs by a disposition preference, saving every tab to a JSON state file,
 * replacing that file from a backup, trimming per-tab cache files, clearing caches and applying
 * the third-party cookie setting. Static helpers reach the groups through the shared instance
 * field. Most loops walk the groups in list order and then each group's tabs. saveState writes the
 * file that restore overwrites and validate copies out; after a restore, a TabTask is posted to
 * reload from it.
 */
package com.seldetra.sleipnir.tab;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.R;

import app.adblock.MultiKindHolder;
import app.appcache.BackgroundTask;
import app.appcache.BackupFileHandler;
import app.media.BaseActivity;
import app.compare.FileComparator;
import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.feed.FeedIconCache;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.http.AppUtils;
import app.http.BuildInfo;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.StringPreference;
import app.http.ViewUtils2;
import app.main.listeners.AppState;
import app.main.listeners.BrowserFileFilter;
import app.main.listeners.MenuPresenterCallback;
import app.media.AppController;
import app.media.Constants;
import app.settings.UserAgentRule;
import app.ui.TabStack;

import androidx.core.util.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class TabManager implements BackupFileHandler  {

                            public final static AppController appController = AppController.INSTANCE;
               /**
                * Shared instance read by static methods such as updateThirdPartyCookies and
                * clearAll; clearAll skips its per-tab step when this is null.
                */
               public static TabManager instance;

    public static MultiKindHolder multiKindHolder = null;

       public final LinkedList recentTabs = new LinkedList();
    /**
     * Two-level map from a host to a map of URL to tab index, filled by putHostTabIndex.
     */
    public final HashMap tabIndexByHost = new HashMap();

               public File leveldbDir;

               /**
                * Ordered list of tab groups. forEachTab, trimCache and updateThirdPartyCookies do
                * nothing with the groups when it is null.
                */
               public ArrayList<TabGroup> groups;
               /**
                * Group whose selection getActiveTab reads and into which openNewTab inserts;
                * saveState stores its position within groups.
                */
               public TabGroup  activeGroup;

    public MenuPresenterCallback tabGroupsHolder;

    /**
     * Applies the cookie choice to each tab that already has a view and a WebView; other tabs are
     * skipped. Below Lollipop nothing is set, because setAcceptThirdPartyCookies is a per-WebView
     * call from Lollipop on.
     */
    public static void updateThirdPartyCookies(boolean allowThirdPartyCookies, boolean incognitoMode) {
        final TabManager tabManager = instance;
        if (tabManager.groups==null) return;

        ArrayList groups = tabManager.groups;
        Iterator  group = groups.iterator();

        while ( group.hasNext() ) {

            TabGroup tabGroup = (TabGroup) group.next();
            Iterator tab = tabGroup.tabs.iterator();

            while ( tab.hasNext() ) {

                WebTab t = ((Tab) tab.next()).model;

                if ( t.view != null ) {

                    WebViewFrame tabView = t.view;
                    if (tabView != null && tabView.webView != null) {

                        if (FileUtils.isAtLeastLollipop()) {

                            CookieManager cookieManager = CookieManager.getInstance();
                            // Incognito wins: incognitoMode true with allowThirdPartyCookies true
                            // still gives false. Only incognitoMode false passes the setting
                            // through unchanged.
                            boolean acceptThirdPartyCookies = incognitoMode ? false : allowThirdPartyCookies;
                            cookieManager.setAcceptThirdPartyCookies(t.view.webView, acceptThirdPartyCookies);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears web caches, each tab's saved page and the feed icons under the page-cache write lock.
     * An exception silently skips the remaining steps in the try block. BackgroundTask(21) is
     * queued in every case because it sits after the catch.
     */
    public static void clearAll() {
        AppState.pageCache.beginWrite();
        try {
            if ( FileUtils.isAtLeastKitKat() == false ) {
                // Before KitKat the favicon database is cleared explicitly; from KitKat on this
                // step is skipped.
                WebIconDatabase.getInstance().removeAllIcons();
            }
            // The WebView HTTP cache is shared by the whole app, so clearing it through a
            // throwaway instance clears it for every tab. Passing true also removes the disk
            // files, and the instance is destroyed right after.
            WebView webView = new WebView( AppUtils.appContext );
            webView.clearCache( true );
            webView.destroy();

            final TabManager tabManager = instance;
            if (tabManager != null) {
                // Each tab forgets its saved page copy, as a reload does.
                tabManager.forEachTab(new Consumer<Tab>() {
                    @Override
                    public void accept(Tab tab) {
                        tab.model.getArchiveFile().delete();
                        tab.model.lastRedirectUrl = null;
                    }
                });
            }

            AppController feedManager = FeedManager.handler;
            final FeedIconCache feedCache = FeedManagerHolder.instance.uiExecutor;
            // Locking feedCache keeps initCache and the directory wipe from interleaving with any
            // other code that synchronizes on the same cache object.
            synchronized (feedCache) {
                feedCache.initCache();
                FileUtils.clearDirectory(feedCache.first, null);
            }
        }
        catch( Exception e ) {
        }

        int sdk = BuildInfo.sdkVersion;
        ExecutorHolder.executor.execute(new BackgroundTask(21));

    }

    /**
     * Deletes subdirectories of the service-worker cache storage that FileUtils.isOlderThanDays
     * reports as older than 30 days. Younger directories and plain files stay. An error is printed
     * and ends the sweep.
     */
    public static void deleteStaleCacheDirs() {
        try {
            final File dir = getServiceWorkerCacheDir();
            if ( dir.exists() ) {
                File[] files = dir.listFiles();
                for ( int i=0; i<files.length; i++ ) {
                    File f = files[i];
                    if ( f.isDirectory() ) {
                        if (!FileUtils.isOlderThanDays(f, 30)) {
                            continue;
                        }
                        FileUtils.deleteRecursively(f, null);
                    }
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The single JSON file holding all tab groups. saveState writes it, restore replaces it,
     * validate copies it out and TabStateLoader reads it.
     */
    public static File getStateFile() {
        File filesDir = AppUtils.appContext.getFilesDir();
        return new File( filesDir, "tabmanager.json" );
    }

    /**
     * Path under the app's private webview directory, which getDir creates if it is absent. The
     * CacheStorage directory itself may not exist, which is why deleteStaleCacheDirs checks
     * exists().
     */
    public static File getServiceWorkerCacheDir() {
        AppController app = WebTab.app;
        File dir = AppUtils.appContext.getDir( "webview", Context.MODE_PRIVATE );
        File base = new File( dir.getPath() + "/Default/Service Worker/CacheStorage" );
        return base;
    }

                               /**
                                * Set once showPopup has shown the window; later calls then move
                                * the existing window instead of creating a new one.
                                */
                               public boolean popupShowing = false;
                               public PopupWindow popupWindow;
                               public ImageView  popupContent;
                       public int popupHeight;

    /**
     * True only when a group activity exists, the point is non-null and the point, truncated to
     * int, lies in the expanded-tab view's on-screen rectangle. For example, (120.7, 40.2) is
     * tested as (120, 40).
     */
    public static boolean isPointInPopup( Point2F point2F ) {
        BaseActivity groupActivity = appController.groupActivity;
        if ( groupActivity == null ) return false;
        View globalVisible = groupActivity.findViewById( R.id.fl_expanded_tab );
        Rect    globalRect = new Rect();
        globalVisible.getGlobalVisibleRect( globalRect );
        return
            point2F != null
            &&
            globalRect.contains( (int) point2F.x , (int) point2F.y);
    }

    /**
     * Switches the expanded-tab view between its selected and default looks: background, title
     * colour, and a SRC_ATOP tint in the highlight colour on each compound drawable. Clearing the
     * filter gives the drawables back their own colours.
     */
    public static void setPopupHighlighted(boolean isHighlighted) {
        BaseActivity groupActivity = appController.groupActivity;
        if ( groupActivity == null ) return;

        View flExpandedTab = groupActivity.findViewById( R.id.fl_expanded_tab );
        if ( isHighlighted )
        flExpandedTab.setBackgroundResource( R.drawable.tab_std_selected );
        else
        flExpandedTab.setBackgroundResource( R.drawable.tab_std_default );

        TextView textView = (TextView) groupActivity.findViewById( R.id.tv_expanded_tab );
        if ( isHighlighted )
        textView.setTextColor( 0xffd67a7d );
        else
        textView.setTextColor( AppUtils.getColor(R.color.tab_title) );

        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        for ( int i = 0; i< compoundDrawables.length; i++ ) {
            Drawable d = compoundDrawables[i];
            // getCompoundDrawables returns one slot per side, and a side without a drawable is
            // null.
            if ( d == null ) continue;
            if ( isHighlighted )
            d.setColorFilter(0xffd67a7d, PorterDuff.Mode.SRC_ATOP);
            else
            d.clearColorFilter();
        }

    }

                       /**
                        * Its executor runs the backup task that saveState queues after each write.
                        */
                       public TabStack backupHelper;

    @Override
    public final String getName() {
        return "tabs";
    }

    /**
     * Replaces the tab state file with the backup's contents and returns whether that worked. A
     * TabTask to reload from the file is posted only after a complete copy.
     */
    @Override
    public final boolean restore(File backupFile, ContentResolver contentResolver, Uri uri) {
        File stateFile = getStateFile();
        try {
            InputStream stream;
            // From Q the backup is read through the content URI. Older versions read the file
            // directly. An IO error returns false and posts no reload.
            if ( FileUtils.isAtLeastQ() ) {
                stream = contentResolver.openInputStream(uri);
            }
            else {
                stream = new FileInputStream( backupFile );
            }
            try {
                // A failed copy returns false before any reload is posted.
                if ( !FileUtils.copyToFile( stateFile, stream ) ) {
                    return false;
                }
            }
            finally {
                // Closes the stream whether the copy succeeded or failed.
                stream.close();
            }
        }
        catch( IOException e ) {
            return false;
        }

        TabTask tabTask = new TabTask( this, 0 );
        appController.post( tabTask );

        return true;
    }

    @Override
    public final boolean validate(File contentFile) {
        // Copies the current state file into contentFile for backup. When no state has been saved
        // yet, the && short-circuits and false is returned without copying.
        boolean result = getStateFile().exists()
                         &&
                         FileUtils.copyFile( getStateFile(), contentFile );
        return result;
    }

    /**
     * Calls action on each tab, group by group in list order and then in tab order within each
     * group. Nothing happens when groups is null.
     */
    public final void forEachTab(Consumer<Tab> action) {
        if (this.groups == null) return;
        ArrayList al  = this.groups;
        Iterator ite = al.iterator();
        while (ite.hasNext()) {
            TabGroup g = (TabGroup) ite.next();
            Iterator i = g.tabs.iterator();
            while (i.hasNext()) {
                Tab tab = (Tab) i.next();
                action.accept( tab );
            }
        }
    }

    /**
     * Caps the cache files kept in the tab state directories. Files matched by
     * BrowserFileFilter(2) in every tab's directory are pooled, sorted by FileComparator(1) and
     * then walked with a running size. The first file that is older than 30 days, or that pushes
     * the total past the cap, is deleted together with every file after it, so the sort order
     * decides which files survive. An error is printed and stops the pass.
     */
    public final void trimCache() {
        ArrayList paths = new ArrayList();
        ArrayList groups = this.groups;
        if ( groups != null ) {
            for ( int i = 0; i < groups.size() ; i++ ) {
                TabGroup group = (TabGroup) groups.get(i);
                for ( int j = 0; j < group.tabs.size() ; j++ ) {
                    Tab tab = (Tab)group.tabs.get(j);
                    File tabDir = tab.stateDir;
                    paths.add( tabDir.getPath() );
                }
            }
        }

        try {

            ArrayList cacheFiles = new ArrayList();
            Iterator it = paths.iterator();
            while (it.hasNext()) {

                String path = (String) it.next();
                File f = new File( path );
                File[] files = f.listFiles( new BrowserFileFilter(2) );
                // listFiles gives null for a missing or unreadable directory, and such a tab adds
                // nothing.
                if (files != null) {
                    for ( int j=0; j<files.length; j++ ) {
                        cacheFiles.add(files[j]);
                    }
                }
            }

            Collections.sort( cacheFiles, new FileComparator(1) );

            // 300 × 1024 × 1024 = 314,572,800 bytes; the L suffix keeps the product in long
            // arithmetic.
            long MAX_CACHE_BYTES           = 300L * 1024 * 1024;
            long total_bytes_cached        = 0;
            boolean threshold_reached      = false;
            for ( int i=0; i<cacheFiles.size(); i++ ) {
                File f = (File) cacheFiles.get(i);
                // Example: sizes of 200, 90, 20 and 5 MiB in sorted order give totals of 200, 290
                // and then 310. The third total passes the cap, so the 20 MiB file and the 5 MiB
                // file after it are deleted.
                if ( ! threshold_reached ) {
                    if (FileUtils.isOlderThanDays(f, 30)) {
                        threshold_reached = true;
                    }
                    total_bytes_cached += f.length();
                    if ( total_bytes_cached > MAX_CACHE_BYTES ) {
                        threshold_reached = true;
                    }
                }
                if ( threshold_reached ) {
                    f.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the active group's selectedTab and falls back to looking up selectedIndex. Returns
     * null when there is no active group or when that lookup gives null.
     */
    public final Tab getActiveTab() {
        if ( this.activeGroup != null ) {
            Tab tab = this.activeGroup.selectedTab;
            if ( tab == null )
                 tab = this.activeGroup.getTab( this.activeGroup.selectedIndex );
            return tab;
        }
        return null;
    }

    /**
     * Picks where url loads from the preference's string value. IN_CURRENT_TAB loads into the
     * active tab, or into a new tab when there is none. IN_NEW_TAB always opens a new tab.
     * IN_BLANK_OR_NEW_TAB and any unrecognised value fall through to openUrlInCurrentOrNewTab.
     */
    public final Tab openUrlWithDisposition(String url, StringPreference linkTargetWindowDisposition) {
        Tab tab;
        String pref = linkTargetWindowDisposition.getValue();
        switch ( pref ) {
            case "IN_CURRENT_TAB":     if ( null==getActiveTab() ) {
                                           tab = openNewTab( url );
                                       } else {
                                           tab = getActiveTab();
                                           tab.loadUrl( url, null );
                                       }
                                       break;
            case "IN_NEW_TAB":         tab = openNewTab( url );
                                       break;
            case "IN_BLANK_OR_NEW_TAB" :
            default:                   tab = openUrlInCurrentOrNewTab( url );
        }
        return tab;
    }

    /**
     * Reuses the active tab only for javascript: URLs or when that tab is blank. For example, an
     * https URL opens a new tab while the current tab shows a page, but javascript: code runs in
     * the current page.
     */
    public final Tab openUrlInCurrentOrNewTab( String url ) {
        Tab current = getActiveTab();
        Tab tab;
        if ( current != null && ( URLUtil.isJavaScriptUrl( url ) || current.isBlank() ) ) {
            tab = current;
            tab.loadUrl( url, null );
        }
        else {
            tab = openNewTab( url );
        }
        return tab;
    }

    /**
     * Inserts the tab right after the selected one and loads url there. With selectedIndex 2 the
     * tab goes to position 3; with -1, meaning no selection, it goes to position 0. activeGroup
     * must be set.
     */
    public final Tab openNewTab( final String url ) {
        Tab tab = this.activeGroup.createTab(
                                             -1 ==
                                             this.activeGroup.selectedIndex?
                                             0              :
                                             this.activeGroup.selectedIndex + 1
                                     );
        tab.loadUrl( url, null );
        return tab;
    }

    /**
     * Writes all groups to the state file. Each tab first saves its own state with keepSession,
     * then gets an entry with its GUID, lock flag, URL, title, theme colour and user-agent data.
     * Each group also stores its selected index and the GUIDs from its activeTabs list. After the
     * write, a backup is queued and the tab-count preference is updated.
     */
    public final void saveState( boolean keepSession ) {
        Dict  tabs = new Dict();
        DictArray list   = new DictArray();
        ArrayList alGroups = groups;
        Iterator  iGroups = alGroups.iterator();
        while ( iGroups.hasNext() ) {

            TabGroup group = (TabGroup) iGroups.next();

            Dict entry = new Dict();
            DictArray tabList = new DictArray();
            Iterator iTabs = group.tabs.iterator();
            while ( iTabs.hasNext() ) {
                Tab tab = (Tab) iTabs.next();
                WebTab model = tab.model;
                String userAgent = null;
                model.saveState( keepSession, null );
                Dict tabEntry = new Dict();
                tabEntry.putString("GUID", tab.guid);
                tabEntry.putBoolean("LOCKED", tab.locked);
                tabEntry.putString("URL", tab.model.url);
                tabEntry.putString("NAME", tab.model.title);
                WebTab themeModel = tab.model;
                WebViewFrame view = themeModel.view;
                // With a live view, the frame's current background colour is stored. Without one,
                // the model's scrollPosition value is stored under the same key.
                tabEntry.putNumber("THEME_COLOR", view == null ? themeModel.scrollPosition : view.backgroundColor);
                UserAgentRule rule = tab.model.historyEntry;
                if ( rule != null ) {
                    userAgent = rule.effectiveUserAgent();
                }
                // Stays null when the tab has no user-agent rule.
                tabEntry.putString("USER_AGENT", userAgent);
                UserAgentRule silentRule = tab.model.historyEntry;
                // false when there is no rule, otherwise the rule's deletable flag.
                tabEntry.putBoolean("USER_AGENT_SILENT", silentRule == null ? false : silentRule.deletable.booleanValue());
                tabList.add(tabEntry);
            }
            entry.put("TABS", tabList);
            entry.putNumber("LAST_ACTIVE_INDEX", group.selectedIndex);
            DictArray activeList = new DictArray();
            Iterator iActive = group.activeTabs.iterator();
            while ( iActive.hasNext() ) {
                String guid = ((Tab) iActive.next()).guid;
                // Tabs without a GUID are left out, so this list can be shorter than activeTabs.
                if ( guid != null ) {
                    activeList.add(new DictString(guid));
                }
            }
            entry.put("ACTIVE_TAB_LIST", activeList);
            list.add(entry);

        }
        tabs.put("GROUPS", list);

        // indexOf yields -1 when activeGroup is not in groups.
        tabs.putNumber("ACTIVE_GROUP_INDEX", groups.indexOf(this.activeGroup));

        ViewUtils2.writeDict(getStateFile(), tabs);

        TabStack backupHelper = this.backupHelper;
        ((util.BackgroundExecutor) backupHelper.executor).execute(new TaskRunnable(backupHelper, 1));

        // Counts the active group's tabs only, not the tabs of all groups.
        Constants.defaultInstance.tabCount.setValue(this.activeGroup.tabs.size());
    }

    /**
     * Creates the inner map the first time a host is seen. A repeated host and URL overwrite the
     * earlier index: host h with URL u at 3, then h with u at 5, leaves 5.
     */
    public final void putHostTabIndex(String host, String url, int index) {
        Map tabIndexByUrl = (Map) tabIndexByHost.get(host);
        if (tabIndexByUrl == null) {
            tabIndexByUrl = new HashMap();
            tabIndexByHost.put(host, tabIndexByUrl);
        }
        tabIndexByUrl.put(url, index);
    }

    /**
     * Updates the highlight from the point, then shows or moves a wrap-content (-2) popup so the
     * point sits at its horizontal centre and two thirds down its height. The position uses
     * popupContent's last measured size. For example, content of 90×60 at point (300, 500) gives x
     * = 300 − 45 = 255 and y = 500 − 40 = 460.
     */
    public final void showPopup(View anchorView, final Point2F point2F) {
        setPopupHighlighted( isPointInPopup( point2F ) );
        if (popupShowing) {
            popupWindow.update(
                    (int) point2F.x - popupContent.getMeasuredWidth() / 2,
                    (int) point2F.y - popupContent.getMeasuredHeight() * 2 / 3,
                    -2,
                    -2
            );
        } else {
            popupWindow = new PopupWindow(AppUtils.appContext);
            // From Marshmallow the size is set with setWidth and setHeight; older versions use
            // setWindowLayoutMode with the same wrap-content values.
            if ( FileUtils.isAtLeastMarshmallow() ) {
                popupWindow.setWidth(-2);
                popupWindow.setHeight(-2);
            }
            else {
                popupWindow.setWindowLayoutMode(
                                           -2,
                                           -2
                );
            }
            popupWindow.setContentView(popupContent);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
            // Gravity 0 places the popup at the computed x and y offsets.
            popupWindow.showAtLocation(
                    anchorView,
                    0,
                    (int) point2F.x - popupContent.getMeasuredWidth() / 2,
                    (int) point2F.y - popupContent.getMeasuredHeight() * 2 / 3
            );
        }
        popupShowing = true;
    }
}
