/*
 * Represents one browser tab: a WebTab model holding the page state, the tab-strip and
 * group-screen views built for it, and a state directory named after its GUID. Both constructors
 * build the model and then insert the tab into its TabPresenter host. The tab's group is read back
 * as tabHost.owner, and the manager as that group's host.owner. attachViews must run before
 * select, because select restyles the favicon views that attachViews creates. Closing goes through
 * confirmClose or saveAndClose, which save state, detach the tab from its group and queue a
 * history record when the tab has a URL.
 */
package com.seldetra.sleipnir.tab;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.adblock.MultiKindHolder;
import app.appcache.ResultCallback;
import app.autofill.BackgroundTask;
import app.bookmark.BookmarkDatabase;
import app.bookmark.ConfirmClickListener;
import app.bookmark.BookmarkStore;
import app.json.Dict;
import app.dialog.AlertDialogBuilder;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.main.listeners.MenuPresenterCallback;
import app.media.AppController;
import app.media.AppSettings;
import app.media.BaseActivity;
import app.media.Constants;
import app.settings.UserAgentRule;
import app.history.HistoryDatabase;
import app.history.HistoryDatabaseHolder;
import app.ui.TabStack;
import userscript.ScriptBuilder;
import userscript.ScriptRegistry;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Tab {
  /**
   * A javascript: URL that walks the body and each iframe body it can reach. It appends the
   * trimmed text of every text node whose box overlaps the viewport, with ASCII whitespace and
   * U+3000 removed from the ends, and puts a space after each piece. SCRIPT, NOSCRIPT, STYLE and
   * display:none nodes are skipped, and element boxes are checked only from depth 1 down. Iframe
   * access errors are ignored, other errors show an alert, and the collected string goes into the
   * ScriptBuilder expression under the key 'text'.
   */
  public static final String CONCAT_VISIBLE_TEXT_SCRIPT =
      "javascript:(function(){" +
      " function concatVisibleTextNode(obj, depth) {" +
      "   var str = '';" +
      "   if(!obj) {" +
      "     return str;" +
      "   }" +
      "   try {" +
      "     var reTrim = new RegExp('\\S(.*\\S|$)');" +
      "     var range = document.createRange();" +
      "     for(var child = obj.firstChild; child; child = child.nextSibling) {" +
      "       if(child.nodeName == 'SCRIPT' || child.nodeName == 'NOSCRIPT' || child.nodeName == 'STYLE' ||" +
      "          (child.style && child.style.display == 'none')) {" +
      "         continue;" +
      "       }" +
      "       if(child.nodeType == 3) {" +
      "         if(range && range.getBoundingClientRect) {" +
      "           range.selectNode(child);" +
      "           var rect = range.getBoundingClientRect();" +
      "           if(!rect || rect.left > window.innerWidth || 0 > rect.right || rect.top > window.innerHeight || 0 > rect.bottom) {" +
      "             continue;" +
      "           }" +
      "           var trimmedText = child.nodeValue.replace(/^[\\s\u3000]+|[\\s\u3000]+$/g, '');" +
      "           if(trimmedText.length > 0) {" +
      "             str += trimmedText + ' ';" +
      "           }" +
      "         }" +
      "       } else if (child.nodeType == 1) {" +
      "         var computedStyle = window.getComputedStyle(child, '');" +
      "         if (computedStyle && computedStyle.display == 'none') {" +
      "           continue;" +
      "         }" +
      "         if(depth >= 1 && child.getBoundingClientRect) {" +
      "           var rect = child.getBoundingClientRect();" +
      "           if(!rect || rect.left > window.innerWidth || 0 > rect.right || rect.top > window.innerHeight || 0 > rect.bottom) {" +
      "             continue;" +
      "           }" +
      "         }" +
      "         str += concatVisibleTextNode(child, depth+1);" +
      "       }" +
      "     }" +
      "   } catch(e) {" +
      "     alert(e);" +
      "   }" +
      "   return str;" +
      " }" +
      " function concatAllVisibleTextNode() {" +
      "   var str = concatVisibleTextNode(document.getElementsByTagName('body')[0], 0);" +
      "   var frames = document.getElementsByTagName('iframe');" +
      "   for(var i = 0; i < (frames ? frames.length : 0); ++i) {" +
      "     try {" +
      "       str += concatVisibleTextNode(frames[i].contentWindow.document.getElementsByTagName('body')[0], 0);" +
      "     } catch(e) {" +
      "     }" +
      "   }" +
      "   return str;" +
      " }" +
      new ScriptBuilder(4).build("'text': concatAllVisibleTextNode()") +
      ";})();";

  public static final int TITLE_BAR_HEIGHT;
  public static final int TOOLBAR_HEIGHT;

  public static final AppController DEFAULT_CHROME_STYLE = AppController.INSTANCE;

  /**
   * Directory tab-state/<guid> under the app's files dir; it holds the "favicon" and "state" files
   * that the first constructor writes and that saveAndClose hands to ThumbnailSaveTask.
   */
  public final File stateDir;
  public ImageView favicon;
  public String guid;
  public Bitmap faviconBitmap;
  /**
   * Locked tabs get a confirmation dialog in confirmClose; setLocked keeps the badges on both
   * views in step with this flag.
   */
  public boolean locked;
  public Runnable faviconLoader;
  public Runnable previewLoader;
  public WebTab model;
  public GroupTabView groupView;
  public TabStripView tabView;
  public final ScriptRegistry tabObserver;
  /**
   * Set once by saveAndClose; after that, select and saveAndClose return at once, so a tab is not
   * closed twice.
   */
  public boolean closed;
  public TabPresenter tabHost;

  static {
    // Each height is the integer mean of a configured and a default dimension: a title bar of 40
    // and 48 gives (40 + 48) / 2 = 44. The toolbar value adds 2 more, so 48 and 56 give 54.
    int h_titlebar = AppUtils.getDimenPx(R.dimen.titlebar_height_default);
    TITLE_BAR_HEIGHT = (AppUtils.getDimenPx(R.dimen.titlebar_height) + h_titlebar) / 2;
    int h_toolbar = AppUtils.getDimenPx(R.dimen.toolbar_height_default);
    TOOLBAR_HEIGHT = (AppUtils.getDimenPx(R.dimen.toolbar_height) + h_toolbar) / 2 + 2;
  }

  /**
   * Restores a tab from explicit values; a null userAgent leaves the model without a
   * UserAgentRule. Unlike the Dict constructor, this one ends by calling loadIfNeeded.
   */
  public Tab(TabPresenter tabHost, int index, String guid, String url, int themeColor, String userAgent, boolean userAgentSilent, Bitmap favicon, byte[] savedState) {
    super();
    this.locked = false;
    this.closed = false;
    this.tabHost = tabHost;
    tabObserver = new ScriptRegistry(this);
    this.guid = guid;
    stateDir = new File(AppUtils.appContext.getFilesDir(), "tab-state/" + guid);
    // Persist the restored favicon and web view state into this tab's state directory.
    if (favicon != null || savedState != null) {
      boolean copySuccess = stateDir.mkdir();
      if (favicon != null) {
        AppUtils.saveAtomically(new File(stateDir, "favicon"), favicon);
      }
      if (savedState != null) {
        File tmpFile = new File(stateDir, "state");
        FileOutputStream out = null;
        try {
          out = new FileOutputStream(tmpFile);
          out.write(savedState);
        } catch (IOException ignored) {
          // Do nothing.
        } finally {
          try {
            if (out != null) {
              out.close();
            }
          } catch (IOException ignored) {
            // Do nothing.
          }
        }
      }
    }
    UserAgentRule historyEntry = userAgent == null ? null : UserAgentRule.byUrl(userAgent, userAgentSilent);
    this.model = new WebTab(new TabPresenter(this), url, null, themeColor, historyEntry);
    // The model is assigned before insertTab, so it is already set when the host receives the tab.
    this.tabHost.insertTab(this, index, null);
    model.loadIfNeeded();
  }

  /**
   * Shows an app chooser for the URL, and returns without doing anything when Uri.parse yields
   * null.
   */
  public static void openExternally(String originalUrl) {
    Uri uri = Uri.parse(originalUrl);
    if (uri == null) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, uri)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    String title = AppUtils.appContext.getString(R.string.choose_application_title);
    Intent chooser = Intent.createChooser(intent, title)
        .putExtra("android.intent.extra.AUTO_LAUNCH_SINGLE_CHOICE", false);
    char[] chars = FileUtils.CHARS;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String scheme = uri.getScheme();
      if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
        // Offer every other app that handles web links as an alternative in the chooser.
        PackageManager pm = AppUtils.appContext.getPackageManager();
        String someUrl = "https://www.example.com/";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(someUrl));
        // list1 holds the activities that resolve the URL itself; list2 holds every activity that
        // answers a generic https link. The loop below strips from list2 the entries already in
        // list1, matching on package and class name.
        List<ResolveInfo> list1 = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> list2 = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_ALL);
        // The scan runs from the end, so removing entry i does not shift the entries still to be
        // visited.
        for (int i = list2.size() - 1; i >= 0; --i) {
          ResolveInfo item1 = list2.get(i);
          for (int j = 0; j < list1.size(); ++j) {
            ResolveInfo item2 = list1.get(j);
            if (TextUtils.equals(item1.activityInfo.packageName, item2.activityInfo.packageName) &&
                TextUtils.equals(item1.activityInfo.name, item2.activityInfo.name)) {
              list2.remove(i);
            }
          }
        }
        List<Intent> altIntents = new ArrayList<Intent>();
        if (list2.size() > 0) {
          for (int i = 0; i < list2.size(); ++i) {
            ResolveInfo item = list2.get(i);
            // This app's own activities are not added as alternatives.
            if (TextUtils.equals(item.activityInfo.packageName, AppUtils.appContext.getPackageName())) {
              continue;
            }
            Intent altIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
            altIntent.setClassName(item.activityInfo.packageName, item.activityInfo.name);
            altIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            altIntents.add(altIntent);
          }
        }
        // For youtube.com links, a converted video URL is added as one more alternative. This
        // happens only when the conversion yields a non-empty URL, no alternative already targets
        // the YouTube app package, and at least one activity resolves the converted URL.
        boolean needsYouTube = true;
        if (originalUrl != null && originalUrl.contains("youtube.com")) {
          String newUrl = UserAgentRule.youtubeVideoUrl(originalUrl);
          if (!TextUtils.isEmpty(newUrl)) {
            for (int i = 0; i < altIntents.size(); ++i) {
              ComponentName cn = altIntents.get(i).getComponent();
              if (cn != null && TextUtils.equals(cn.getPackageName(), "com.google.android.youtube")) {
                needsYouTube = false;
                break;
              }
            }
            if (needsYouTube) {
              Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
              list2 = pm.queryIntentActivities(youtubeIntent, PackageManager.MATCH_ALL);
              if (list2 != null && list2.size() > 0) {
                altIntents.add(youtubeIntent);
              }
            }
          }
        }
        // Alternates are attached only when there are some; before API 23, or for schemes other
        // than http and https, the chooser carries just the base intent.
        if (altIntents.size() > 0) {
          Parcelable[] altArray = new Parcelable[altIntents.size()];
          altIntents.toArray(altArray);
          chooser.putExtra(Intent.EXTRA_ALTERNATE_INTENTS, altArray);
        }
      }
    }
    DEFAULT_CHROME_STYLE.currentActivity().startActivity(chooser);
  }

  /**
   * Writes the tab's title into its strip view and, inside the same check, into its group view, so
   * a tab without a strip view is left unchanged.
   */
  public static void updateTitles(Tab currentTab) {
    TabStripView tabView = currentTab.tabView;
    if (tabView != null) {
      String title = currentTab.getTitle();
      TextView view = tabView.views.titleView;
      if (view != null) {
        view.setText(title);
      }
      GroupTabView groupView = currentTab.groupView;
      if (groupView != null) {
        String title2 = currentTab.getTitle();
        TextView view2 = groupView.viewHolder.titleView;
        if (view2 != null) {
          view2.setText(title2);
        }
      }
    }
  }

  /**
   * With immediately set, KitKat and later get TEXT_AUTOSIZING and older releases get
   * NARROW_COLUMNS; otherwise NORMAL is returned.
   */
  public static WebSettings.LayoutAlgorithm getLayoutAlgorithm(boolean immediately) {
    if (immediately) {
      if (FileUtils.isAtLeastKitKat()) {
        return WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
      } else {
        return WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
      }
    } else {
      return WebSettings.LayoutAlgorithm.NORMAL;
    }
  }

  /**
   * Selects this tab (makes it current). Does nothing for a closed or already current tab. The
   * old active tab is read before selectTab so it can be restyled afterwards. Both favicon fields
   * are dereferenced, so attachViews must have run for both tabs.
   */
  public final void select() {
    if (closed || isCurrent()) {
      return;
    }
    TabGroup oldGroup = (TabGroup) tabHost.owner;
    Tab activeTab = ((TabManager) oldGroup.host.owner).getActiveTab();
    tabHost.selectTab(this);
    if (activeTab != null) {
      activeTab.model.updateVisibility();
      activeTab.refreshGroupView();
      activeTab.favicon.setImageResource(R.drawable.bg_tab_layout);
    }
    favicon.setImageResource(R.drawable.bg_tab_layout_selected);
    model.loadIfNeeded();
    model.updateVisibility();
    refreshGroupView();
  }

  /**
   * True when the live web view has back history, or when the tab came from an archive and its
   * saved state still has back history. A tab without a live view reports false. canGoForward
   * mirrors this for forward history.
   */
  public final boolean canGoBack() {
    WebViewFrame webView = model.view;
    return webView != null && (webView.webView.canGoBack() || (model.fromArchive && model.hasSavedState() && model.savedState.canGoBack()));
  }

  public final boolean canGoForward() {
    WebViewFrame webView = model.view;
    return webView != null && (webView.webView.canGoForward() || (model.fromArchive && model.hasSavedState() && model.savedState.canGoForward()));
  }

  /**
   * Locked tabs show a yes/no dialog whose yes button is handled by DialogClickListener; unlocked
   * tabs close at once with allowClose set to true.
   */
  public final void confirmClose() {
    if (locked) {
      AlertDialogBuilder alert = new AlertDialogBuilder(DEFAULT_CHROME_STYLE.currentActivity());
      alert.setTitle(android.R.string.dialog_alert_title);
      alert.setMessage(R.string.ask_close_tab_locked);
      alert.setPositiveButton(android.R.string.yes, new DialogClickListener(0, this));
      alert.setNegativeButton(android.R.string.no, null);
      alert.show();
    } else {
      saveAndClose(true);
    }
  }

  /**
   * Closes the tab and saves its state; closed is set first, so a second call returns at once.
   */
  public final void saveAndClose(boolean allowClose) {
    if (closed) {
      return;
    }
    closed = true;
    String title = this.model.title;
    String url = this.model.url;
    WebViewFrame view = model.view;
    // The saved theme color comes from the live view's background color, or from
    // model.scrollPosition when no view exists.
    int themeColor = view == null ? model.scrollPosition : view.backgroundColor;
    String userAgent = model.historyEntry == null ? null : model.historyEntry.effectiveUserAgent();
    boolean silent = model.historyEntry == null ? false : model.historyEntry.deletable;
    Bitmap favicon = this.model.getFavicon();
    File faviconFile = new File(stateDir, "favicon");
    File tabFile = new File(stateDir, "state");
    // destroyWebView receives a ThumbnailSaveTask with the state and favicon file paths and the
    // tab's title, URL, color and user agent, all captured before the model is torn down.
    this.model.destroyWebView(false, new ThumbnailSaveTask(tabFile, favicon, faviconFile, title, url, themeColor, userAgent, silent));
    WebTab closedModel = this.model;
    String closedUrl = closedModel.url;
    String closedUserAgent = closedModel.historyEntry == null ? null : closedModel.historyEntry.effectiveUserAgent();
    boolean closedSilent = this.model.historyEntry == null ? false : this.model.historyEntry.deletable;
    TabGroup group = (TabGroup) tabHost.owner;
    // unjoinTab removes the tab from its group and receives the allowClose flag.
    TabGroup.unjoinTab(group, this, allowClose);
    int length = closedUrl.length();
    TabManager manager = (TabManager) group.host.owner;
    // Remember the closed tab so that it can be reopened later.
    if (length > 0) {
      // A tab with an empty URL leaves no record. Otherwise HistoryAddTask runs on the closed-tab
      // stack's executor with the tab's GUID, URL, color and user agent.
      TabStack closedTabs = manager.backupHelper;
      ((util.BackgroundExecutor) closedTabs.executor).execute(new HistoryAddTask(closedTabs, guid, closedUrl, themeColor, closedUserAgent, closedSilent));
    }
    MenuPresenterCallback holder = manager.tabGroupsHolder;
    MultiKindHolder resultHolder = MainActivity.pendingHolder;
    // The UI is updated only while a main activity exists. When this tab is that activity's
    // pendingTab and the backgroundOnClose setting is on, the whole task moves to the background.
    if (BaseActivity.appState.mainActivity != null) {
      MainActivity mainActivity = (MainActivity) holder.owner;
      mainActivity.uiController.spinnerHolder.postLayout();
      if (this == mainActivity.pendingTab && Constants.defaultInstance.backgroundOnClose.getValue()) {
        mainActivity.moveTaskToBack(true);
      }
    }
    // With allowClose, the active group's selection is restored once the close has finished.
    if (allowClose) {
      TabGroup activeGroup = manager.activeGroup;
      if (activeGroup != null) {
        activeGroup.restoreSelection();
      }
    }
  }

  /**
   * Returns the holder at once. A blank tab gets null delivered right away; any other tab gets its
   * result later through a ResultCallback, once the bookmark database query for its URL completes
   * on the database executor.
   */
  public final MultiKindHolder getPreviewList() {
    MultiKindHolder holder = new MultiKindHolder();
    if (isBlank()) {
      holder.deliverValue(null);
    } else {
      AppController controller = BookmarkDatabase.LOGGER;
      BookmarkDatabase database = BookmarkStore.DATABASE;
      String url = model.url;
      database.dbExecutor.submit(new ConfirmClickListener(database, url, 3)).setWaiter(new ResultCallback(13, holder));
    }
    return holder;
  }

  public final String getTitle() {
    if (isBlank()) {
      return AppUtils.appContext.getString(R.string.empty_tab);
    }
    String title = model.title;
    if (TextUtils.isEmpty(title)) {
      title = model.url.replaceFirst("^https?:/+", "");
    }
    return title;
  }

  public final String getUrl() {
    String url = model.title;
    if (TextUtils.isEmpty(url)) {
      url = model.url;
    }
    return url;
  }

  /**
   * Uses the live history first. Otherwise, for an archived tab whose saved state can go back, the
   * web view is recreated from that state before goBack, and then release2 and scheduleIdlePause
   * run. goForward follows the same steps forward. A tab without a live view does nothing.
   */
  public final void goBack() {
    WebViewFrame view = model.view;
    if (view != null) {
      if (view.webView.canGoBack()) {
        model.view.webView.goBack();
      } else if (model.fromArchive && model.hasSavedState() && model.savedState.canGoBack()) {
        model.recreateWebView(false);
        model.view.webView.goBack();
        model.context.release2(true);
        model.scheduleIdlePause();
      }
    }
  }

  public final void goForward() {
    WebViewFrame view = model.view;
    if (view != null) {
      if (view.webView.canGoForward()) {
        model.view.webView.goForward();
      } else if (model.fromArchive && model.hasSavedState() && model.savedState.canGoForward()) {
        model.recreateWebView(false);
        model.view.webView.goForward();
        model.context.release2(true);
        model.scheduleIdlePause();
      }
    }
  }

  /**
   * Builds the group-screen view at index in parent; when tab icons are off, no favicon is set. A
   * favicon already in the model is set at once. A missing favicon for an unloaded or archived tab
   * is loaded on ExecutorHolder's executor and applied through TabResultCallback. Any other
   * missing favicon reaches setIcon as null.
   */
  public final void createGroupView(LinearLayout parent, int index) {
    groupView = new GroupTabView(this, locked, model.fromArchive, faviconBitmap, parent, index);
    if (!Constants.defaultInstance.showTabIcons.getValue()) {
      return;
    }
    Bitmap favicon = model.getFavicon();
    if (favicon == null && (model.isUnloaded() || model.fromArchive)) {
      ExecutorHolder.executor.submit(new FaviconLoader(this, 1)).setWaiter(new TabResultCallback(this, 0));
    } else {
      GroupTabView view = groupView;
      boolean blank = view.tabModel.isBlank();
      view.viewHolder.setIcon(favicon, blank);
    }
  }

  /**
   * Creates this tab's strip view and favicon image and inserts both at position in their parents,
   * so the two rows stay index-aligned. The favicon and thumbnail lookups run on background
   * executors and arrive through TabResultCallback. setLocked at the end applies the badge to the
   * new view.
   */
  public final void attachViews(LinearLayout parent, LinearLayout favicon_parent, int position, boolean animate) {
    tabView = new TabStripView(((TabManager) ((TabGroup) tabHost.owner).host.owner).tabGroupsHolder, this);
    tabView.views.setDivider(model.isUnloaded());
    String title = getTitle();
    TextView titleView = tabView.views.titleView;
    if (titleView != null) {
      titleView.setText(title);
    }
    ExecutorHolder.executor.submit(new FaviconLoader(this, 0)).setWaiter(new TabResultCallback(this, 2));
    refreshGroupView();
    AppController controller = HistoryDatabase.logger;
    HistoryDatabase thumbnails = HistoryDatabaseHolder.instance;
    String url = model.url;
    BackgroundTask task = new BackgroundTask(thumbnails, 10, url);
    thumbnails.executor.submit(task).setWaiter(new TabResultCallback(this, 3));
    View view = tabView.views.root;
    parent.addView(view, position);
    if (animate) {
      view.startAnimation(AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.favicon_bounce));
    }
    favicon = new ImageView(AppUtils.appContext);
    favicon.setImageResource(R.drawable.bg_tab_layout);
    favicon_parent.addView(favicon, position);
    setLocked(locked);
  }

  /**
   * Current means the tab's group is the manager's active group and the tab is that group's
   * selected tab; a selected tab in any other group is not current.
   */
  public final boolean isCurrent() {
    TabGroup parent = (TabGroup) tabHost.owner;
    return ((TabManager) parent.host.owner).activeGroup == parent && parent.selectedTab == this;
  }

  /**
   * Blank means no live view and not in the unloaded state; getTitle and getPreviewList handle
   * such tabs separately.
   */
  public final boolean isBlank() {
    return model.view == null && !model.isUnloaded();
  }

  /**
   * A tab without a live view counts as being at the start, at the left and at the end, so all
   * three checks return true for it.
   */
  public final boolean isAtStart() {
    WebViewFrame view = model.view;
    return view == null || view.webView.overScrolled;
  }

  public final boolean isScrolledToLeft() {
    WebViewFrame view = model.view;
    return view == null || view.webView.getScrollX() <= 0;
  }

  public final boolean isScrolledToEnd() {
    WebViewFrame view = model.view;
    return view == null || view.webView.getScrollX() >= model.view.webView.hScrollLimit();
  }

  /**
   * Reads TAB_NEW_TAB_TYPE, which defaults to TAB_MOST_VISITED; only a different choice loads the
   * configured home URL, so with the default the tab is left as it is.
   */
  public final void loadHomePage() {
    AppSettings settings = Constants.defaultInstance;
    String tabNewTabType = settings.preferences.getString("TAB_NEW_TAB_TYPE", "TAB_MOST_VISITED");
    if (!"TAB_MOST_VISITED".equals(tabNewTabType)) {
      loadUrl(settings.homeUrl.getValue(), null);
    }
  }

  public final void loadUrl(String url, String referer) {
    model.loadUrl(url, referer);
  }

  /**
   * The child is inserted right after this tab: if this tab is at index 2, the child goes to 3.
   * Its model is built from this tab's model through the copy constructor, and a non-empty url
   * loads with this tab's URL as referer.
   */
  public final Tab openChildTab(String url) {
    Tab tab = new Tab(tabHost, ((TabGroup) tabHost.owner).tabs.indexOf(this) + 1, null, this);
    if (!TextUtils.isEmpty(url)) {
      tab.loadUrl(url, model.url);
    }
    return tab;
  }

  /**
   * Sets the page's viewport meta tag to the given content, adding the tag when the page has none.
   * Does nothing for an empty content or a tab without a live view.
   */
  public final void applyViewport(String content, ValueCallback callback) {
    WebViewFrame view = model.view;
    if (view == null || TextUtils.isEmpty(content)) {
      return;
    }
    // JSONObject.quote turns content into a JavaScript string literal, so quotes or backslashes in
    // it cannot break the injected script.
    view.evaluateScript(callback, "(function(c){var m=document.querySelector('meta[name=viewport]');"
        + "if(!m){m=document.createElement('meta');m.name='viewport';document.head.appendChild(m);}"
        + "m.content=c;})(" + JSONObject.quote(content) + ")");
  }

  /**
   * With end set, the view jumps to vScrollLimit; otherwise it scrolls down by its own height.
   * pageUp mirrors this, jumping to 0 or scrolling up one height. Both do nothing without a live
   * view.
   */
  public final void pageDown(boolean end) {
    WebViewFrame view = model.view;
    if (view != null) {
      GestureWebView webView = view.webView;
      int posY = webView.getScrollY();
      if (end) {
        webView.scrollTo(webView.getScrollX(), webView.vScrollLimit());
      } else {
        webView.scrollBy(0, webView.getHeight());
      }
      posY = webView.getScrollY();
    }
  }

  public final void pageUp(boolean top) {
    WebViewFrame view = model.view;
    if (view != null) {
      GestureWebView webView = view.webView;
      int posY = webView.getScrollY();
      if (top) {
        webView.scrollTo(webView.getScrollX(), 0);
      } else {
        int height = webView.getHeight();
        webView.scrollBy(0, -height);
      }
      posY = webView.getScrollY();
    }
  }

  /**
   * Stores the flag and redraws the badge, with fromArchive, on whichever of the strip and group
   * views exist.
   */
  public final void setLocked(boolean locked) {
    this.locked = locked;
    if (tabView != null) {
      tabView.views.setBadge(locked, model.fromArchive);
    }
    if (groupView != null) {
      groupView.viewHolder.setBadge(locked, model.fromArchive);
    }
  }

  /**
   * Updates only the strip view: its loading style takes the owning group's color and whether the
   * tab is current. A tab without a strip view is skipped.
   */
  public final void refreshGroupView() {
    TabStripView tabView = this.tabView;
    if (tabView == null) {
      return;
    }
    boolean isCurrent = isCurrent();
    TabGroup owner = (TabGroup) tabView.controller.tabHost.owner;
    int color = owner.getColor();
    tabView.views.setLoading(color, isCurrent);
  }

  /**
   * Builds a tab from a saved Dict with the keys GUID, LOCKED, URL, NAME and THEME_COLOR, or from
   * copyFrom. A missing or empty GUID is replaced by a fresh one before stateDir is derived, so
   * the tab always has a directory name. With copyFrom, the model copies copyFrom's model and the
   * Dict's user agent keys are not read. Unlike the other constructor, this one does not call
   * loadIfNeeded.
   */
  public Tab(TabPresenter tabHost, int index, Dict tab, Tab copyFrom) {
    super();
    this.locked = false;
    this.closed = false;
    this.tabHost = tabHost;
    tabObserver = new ScriptRegistry(this);
    String url = null;
    String title = null;
    int color = 0;
    if (tab != null) {
      guid = ViewUtils2.getString(tab, "GUID", null);
      locked = ViewUtils2.getBoolean(tab, "LOCKED", false);
      url = ViewUtils2.getString(tab, "URL", null);
      title = ViewUtils2.getString(tab, "NAME", null);
      color = ViewUtils2.getInt(tab, "THEME_COLOR", 0);
    }
    if (TextUtils.isEmpty(guid)) {
      guid = FileUtils.newGuid();
    }
    stateDir = new File(AppUtils.appContext.getFilesDir(), "tab-state/" + guid);
    if (copyFrom == null) {
      String savedUserAgent = ViewUtils2.getString(tab, "USER_AGENT", null);
      boolean userAgentSilent = ViewUtils2.getBoolean(tab, "USER_AGENT_SILENT", false);
      UserAgentRule historyEntry = savedUserAgent == null ? null : UserAgentRule.byUrl(savedUserAgent, userAgentSilent);
      model = new WebTab(new TabPresenter(this), url, title, color, historyEntry);
    } else {
      model = new WebTab(new TabPresenter(this), url, title, color, copyFrom.model);
    }
    this.tabHost.insertTab(this, index, null);
  }
}
