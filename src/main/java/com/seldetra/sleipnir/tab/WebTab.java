/*
 * Keeps the state of one browser tab's page (URL, domain, title, a saved position or color value,
 * the user agent rule) and owns at most one WebViewFrame, which is created on demand and torn down
 * again. loadIfNeeded is the usual entry point: it may hand the URL to an external rule, otherwise
 * it creates and configures the view and then shows an offline archive file, restores saved
 * WebView state, or loads the URL. When a page finishes, the static onPageLoaded refreshes the
 * toolbar and tab strip, starts favicon or preview loading, runs extension and autofill lookups
 * and page scripts, and retries an archive save that was put off. saveState, destroyWebView and
 * saveArchiveIfNeeded write the state file, favicon and archive under the owning Tab's stateDir.
 * Several steps share the fromArchive, pendingNav, lastRedirectUrl and progress fields, and
 * anything that touches view must run after createWebView and before destroyWebView.
 */
package com.seldetra.sleipnir.tab;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.URLUtil;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.settings.FeedbackScriptCallback;
import com.seldetra.sleipnir.settings.FeedbackScriptLoader;
import com.seldetra.sleipnir.settings.SettingsUtils;

import app.autofill.AutofillStoreHolder;
import app.dialog.AlertDialogBuilder;
import app.autofill.AutofillStore;
import app.autofill.BackgroundTask2;
import app.autofill.BackgroundTask;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.media.BaseActivity;
import app.feed.ResultCallback;
import actions.ViewPagerAction;
import app.favicon.DatabaseHolder;
import app.favicon.GroupedActionRunnable;
import app.browser.overlay.CardListPanel;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.MainOverlayController;
import app.browser.overlay.ToggleFlagAction;
import app.browser.overlay.ViewUpdater;
import app.bookmark.FlagTask;
import slex.SlexConstants;
import app.main.listeners.AppState;
import app.main.listeners.MenuPresenterCallback;
import app.settings.RuleDatabaseHolder;
import app.settings.UserAgentRule;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.ViewUtils2;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each cast of context.owner to Tab assumes the presenter passed in was built for a Tab; the same
 * cast is used to reach the tab's stateDir and the owner chain that leads to MainActivity.
 */
public final class WebTab {

  //============================================================
  // <フィールド>

  public static final AppController app = AppController.INSTANCE;

  /** 表現の担い手. */
  public final TabPresenter context;

  /**
   * Read lazily by hasSavedState from the owner's stateDir/state file, and cleared by restoreState
   * once it has been applied, so a saved state is restored at most once.
   */
  public TabState savedState;

  public boolean restoring;

  /** ナビゲーション関連のヘルパー. */
  public final PopupBarAnimator navigationHelper;


  /**
   * A tab opened from another tab inherits that tab's user agent rule; a null source gives no
   * rule.
   */
  public WebTab(TabPresenter presenter, String newUrl, String newTitle, int position, WebTab source) {
    this(presenter, newUrl, newTitle, position, source == null ? null : source.historyEntry);
  }

  /**
   * A null URL is stored as "", so isUnloaded reports false and loadIfNeeded does nothing for this
   * tab. The rule is only stored here; it reaches WebSettings when createWebView applies it.
   */
  public WebTab(TabPresenter presenter, String newUrl, String newTitle, int position, UserAgentRule rule) {
    super();
    context = presenter;
    if (newUrl == null) {
      newUrl = "";
    }
    url = newUrl;
    domain = FileUtils.getDomain(newUrl);
    title = newTitle != null ? newTitle : "";
    scrollPosition = position;
    historyEntry = rule;

    // The navigation bar helper gets its own TabPresenter that wraps this tab, separate from the
    // context presenter.
    navigationHelper = new PopupBarAnimator(new TabPresenter(this));
  }

  // </フィールド>
  //============================================================
  // <定数>

  public static final Pattern[] marketUrlPatterns = new Pattern[] {
      Pattern.compile("^https?://market.android.com/(details\\?.+)"),
      Pattern.compile("^https?://market.android.com/(search\\?.+)"),
      Pattern.compile("^https?://play.google.com/store/apps/(details\\?.+)"),
      Pattern.compile("^https?://play.google.com/store/(search\\?.+)") };

  public static final Pattern schemePattern = Pattern
      .compile("(?i)(?:http|https|view-source|file|content|data|about|javascript):.*");

  // </定数>
  //============================================================
  // <フィールド2>

  public static String backupScript;
  public static String fullscreenScript;

  public WebViewFrame view;
  /**
   * 100 means idle: isLoading is progress < 100, and destroyWebView puts it back to 100 so a tab
   * without a view never looks busy.
   */
  public int progress          = 100;
  /**
   * True while the view shows the stored archive file instead of the live page. loadUrl and reload
   * recreate the view to leave this mode, and the state, favicon and archive saving steps skip
   * tabs in this mode.
   */
  public boolean fromArchive   = false;
  public boolean closed        = false;

  /** 直前にアーカイブを保存したURL. */
  public String lastRedirectUrl = null;
  /**
   * Set when an archive save was asked for while the page was still loading; onPageLoaded sees the
   * flag and tries the save again.
   */
  public boolean pendingNav    = false;
  public String url;
  public String domain;
  public String title;
  /**
   * onPageLoaded reads this value as a background color for archive pages that have a top inset,
   * then sets it to 0 so the color is applied only once.
   */
  public int scrollPosition;
  /**
   * The rule currently applied to the view's user agent. applyHistoryEntry compares against it to
   * skip setting the same rule again.
   */
  public UserAgentRule historyEntry;

  public boolean webViewJsInjected;
  /**
   * Cleared on the next onPageLoaded; if the loaded page is the feedback action URL, that load
   * also starts the feedback script loader.
   */
  public Object pendingCallback;
  public Runnable pendingRunnable;
  public String pendingUrl;

  /** アーカイブ保存の対象外とするURLの前方一致. */
  public final String[] searchPrefixes = new String[] {
      "https://www.google.co.jp/search?",
      "https://www.google.com/search?",
      "https://www.google.com/amp/",
      "https://search.yahoo.co.jp/search?",
      "https://mobile.twitter.com/",
      "http://m.sleipnirstart.com/",
      "https://m.sleipnirstart.com/",
  };

  // </フィールド2>
  //============================================================
  // <プロパティアクセス>

  public final boolean isLoading() {
    // Any progress below 100 counts as loading, for example 99.
    return progress < 100;
  }

  public final boolean isUnloaded() {
    // True only for a tab that has a URL but no view yet, which is the state loadIfNeeded acts on.
    return view == null && !TextUtils.isEmpty(url);
  }

  /** Whether the owning tab has been closed. */
  public final boolean isDestroyed() {
    // Reads the owning Tab's closed flag, not this object's own closed field.
    return ((Tab) context.owner).closed;
  }

  /**
   * Shows and resumes the view for the current tab and hides and pauses it for every other tab.
   * The two scripts work together: hiding pauses each playing audio element and marks it, and
   * showing plays only the marked elements again, so audio the user paused stays paused.
   */
  public final void updateVisibility() {
    TabPresenter presenter = context;
    if (((Tab) presenter.owner).isCurrent()) {
      // The bar is shown even when no view exists yet.
      navigationHelper.showBar();
    }

    if (view == null) {
      return;
    }

    if (((Tab) presenter.owner).isCurrent()) {
      view.container.setVisibility(View.VISIBLE);
      // The WebView is resumed only when the app is marked ready; otherwise it is left paused.
      if (app.ready) {
        view.webView.onResume();
        if (FileUtils.isAtLeastKitKat()) {
          view.evaluateScript(null, ""
              + "(function() {\n"
              + "  try {\n"
              + "    let a = document.getElementsByTagName(\"audio\");\n"
              + "    if (a && a.length > 0) {\n"
              + "      for ( let i in a ) {\n"
              + "        let audio = a[i];\n"
              + "        let isPausedBySleipnir =  audio.getAttribute( \"audio-paused-by-sleipnir\");\n"
              + "        if (isPausedBySleipnir == \"true\") {\n"
              + "          audio.removeAttribute( \"audio-paused-by-sleipnir\");\n"
              + "          audio.play();\n"
              + "        }\n"
              + "      }\n"
              + "    }\n"
              + "  } catch (e) {\n"
              + "  }\n"
              + "})();"
              + "");
        }
      }

      view.webView.requestFocus();
    } else {
      view.container.setVisibility(View.INVISIBLE);
      // A background tab that is still loading is not paused, so the page can finish loading while
      // hidden.
      if (!isLoading()) {
        view.webView.onPause();
      }
      if (FileUtils.isAtLeastKitKat()) {
        view.evaluateScript(null, ""
            + "(function() {\n"
            + "  try {\n"
            + "    let a = document.getElementsByTagName(\"audio\");\n"
            + "    if (a && a.length > 0) {\n"
            + "      for ( let i in a ) {\n"
            + "        let audio = a[i];\n"
            + "        if (! audio.paused) {\n"
            + "          audio.pause();\n"
            + "          audio.setAttribute( \"audio-paused-by-sleipnir\", \"true\" );\n"
            + "        }\n"
            + "      }\n"
            + "    }\n"
            + "  } catch (e) {\n"
            + "  }\n"
            + "})();"
            + "");
      }
    }
  }

  /**
   * Without a view this returns the app's default user agent, which createWebView also applies to
   * a new view.
   */
  public final String getUserAgent() {
    WebViewFrame current = view;
    if (current == null) {
      return AppUtils.getUserAgent();
    } else {
      return current.webView.getSettings().getUserAgentString();
    }
  }

  public final Bitmap getFavicon() {
    WebViewFrame current = view;
    Bitmap favicon = current == null ? null : current.webView.getFavicon();

    // Zero-sized bitmaps count as no favicon, so saveState writes no favicon file for them.
    if (favicon == null || favicon.getWidth() <= 0 || favicon.getHeight() <= 0) {
      favicon = null;
    }
    return favicon;
  }

  // </プロパティアクセス>
  //============================================================
  // <ユーティリティ>

  /** UserAgentRule を WebSettings へ適用する. */
  public final boolean applyHistoryEntry(UserAgentRule rule) {
    if (rule != null) {
      UserAgentRule current = historyEntry;
      if (current != null) {
        Long id = current.rowId;
        if (id != null && id.equals(rule.rowId)) {
          return false;
        }
      }
      if (current != null && current.rowId == null && rule.rowId == null) {
        String userAgent = rule.userAgent;
        if (userAgent != null && TextUtils.equals(userAgent, current.userAgent)) {
          return false;
        }
      }

      WebViewFrame currentView = view;
      if (currentView != null) {
        WebSettings ws = currentView.webView.getSettings();
        if (rule.userAgent != null) {
          if (!rule.deletable) {
            String label = rule.describe();
            ViewUtils2.post(new FlagTask(label, false, 3));
          }
          ws.setUserAgentString(rule.userAgent);
          historyEntry = rule;
          return true;
        }
      }
    }
    return false;
  }

  public static TabEntry resolveUrlIntent(String url) {

    TabEntry entry = new TabEntry();

    // The store redirection is skipped entirely when AppUtils.isNgp() is true.
    if (!AppUtils.isNgp()) {
      for (Pattern pattern : marketUrlPatterns) {
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
          try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://" + matcher.group(1)));
            app.currentActivity().startActivity(marketIntent);
          } catch (ActivityNotFoundException e) {
            // If no app handles the specific store link, the store search page is tried instead.
            // kind 1 is returned once a pattern matches, even if neither activity could be
            // started.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search"));
            try {
              app.currentActivity().startActivity(marketIntent);
            } catch (ActivityNotFoundException ignored) {
              // ignored
            }
          }
          entry.kind = 1;
          return entry;
        }
      }
    }

    if (schemePattern.matcher(url).matches()) {
      entry.kind = 3;
      return entry;
    }

    try {
      // Parses intent: URIs. The BROWSABLE category and the cleared component (also on the
      // selector) mean the URI cannot name an explicit component; only activities that accept
      // browsable intents can receive it.
      Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      if (intent.getSelector() != null) {
        intent.getSelector().addCategory(Intent.CATEGORY_BROWSABLE);
        intent.getSelector().setComponent(null);
      }

      try {
        // With request code -1, startActivityIfNeeded returns false when this app itself is the
        // best handler. In that case, or on any exception, the code goes on to the fallback URL.
        if (app.mainActivity.startActivityIfNeeded(intent, -1)) {
          entry.kind = 1;
          return entry;
        }
      } catch (Exception e) {
        // ignored
      }

      String fallbackUrl = intent.getStringExtra("browser_fallback_url");
      // A browser_fallback_url extra is used only when it is an http or https URL.
      if (!TextUtils.isEmpty(fallbackUrl) && URLUtil.isNetworkUrl(fallbackUrl)) {
        entry.url = fallbackUrl;
        entry.kind = 3;
        return entry;
      }

      String packageName = intent.getPackage();
      if (packageName != null) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://search?q=pname:".concat(packageName)));
        searchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
          app.mainActivity.startActivity(searchIntent);
          entry.kind = 1;
          return entry;
        } catch (ActivityNotFoundException e) {
          // ignored
        }
      }

    } catch (URISyntaxException e) {
      // ignored
    }

    // Also reached when the URI cannot be parsed.
    entry.kind = 2;
    return entry;
  }

  /**
   * Reads the asset once and caches it. A failed or empty read leaves the field empty, so the next
   * call tries again. Being static synchronized, it uses the same WebTab.class lock as the other
   * lazy script loads in this class.
   */
  public static synchronized String getScalableScript() {
    if (TextUtils.isEmpty(scalableScript)) {
      try {
        scalableScript = AppUtils.readAsset("scalable.js");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return scalableScript;
  }
  public static String scalableScript;
  public static String themeColorScript;

  // </ユーティリティ>
  //============================================================
  // <ライフサイクル>

  /**
   * WebViewを作成する。
   */
  public final void createWebView() {
    // An existing view is destroyed first without the friendly flag, so its state is saved before
    // it is replaced.
    if (view != null) {
      destroyWebView(false, null);
    }

    view = new WebViewFrame(app.mainActivity, new TabHolder(this));
    // The Slex JavaScript interface is added only on API 17 and later.
    if (FileUtils.isAtLeastJellyBeanMr1()) {
      view.webView.addJavascriptInterface(
          new SlexAPIObject(this), SlexConstants.interfaceName);
    }

    view.webView.setVerticalFadingEdgeEnabled(false);
    view.container.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    view.setBackgroundColor(Color.WHITE);

    view.webView.setVerticalScrollBarEnabled(true);
    view.webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

    WebSettings ws = view.webView.getSettings();
    ws.setDefaultTextEncodingName(AppUtils.appContext.getString(R.string.text_encoding_default));

    if (FileUtils.isAtLeastQ()) {
      int darkMode = Constants.defaultInstance.getThemeMode();
      // Forced dark is allowed only when the theme mode is 3. The transparent background below
      // also needs the system night mode to be on.
      view.webView.setForceDarkAllowed(darkMode == 3);
      ws.setForceDark(darkMode == 3
          ? WebSettings.FORCE_DARK_AUTO : WebSettings.FORCE_DARK_OFF);

      // 夜間モードかつ強制ダークのときは背景色を透明に
      int nightMode = AppUtils.appContext.getResources().getConfiguration().uiMode &
          Configuration.UI_MODE_NIGHT_MASK;
      if (nightMode == Configuration.UI_MODE_NIGHT_YES && darkMode == 3) {
        view.webView.setBackgroundColor(Color.TRANSPARENT);
      }
    }

    // The default zoom density is set only before KitKat.
    if (!FileUtils.isAtLeastKitKat()) {
      ws.setDefaultZoom(WebSettings.ZoomDensity
          .valueOf(Constants.defaultInstance.defaultZoom.getValue()));
    }
    ws.setNeedInitialFocus(false);
    AppSettings settings = Constants.defaultInstance;
    ws.setLoadWithOverviewMode(settings.loadWithOverview.getValue());
    ws.setUseWideViewPort(true);

    boolean wsLayoutAlgo = settings.autoFitText.getValue();
    ws.setLayoutAlgorithm(Tab.getLayoutAlgorithm(wsLayoutAlgo));

    ws.setJavaScriptEnabled(true);
    // Multiple windows are supported unless the disableMultipleWindows setting is on.
    ws.setSupportMultipleWindows(!settings.disableMultipleWindows.getValue());
    ws.setJavaScriptCanOpenWindowsAutomatically(true);
    ws.setAllowFileAccess(true);
    ws.setDatabaseEnabled(true);
    ws.setDomStorageEnabled(true);
    // A failure to set the database path is ignored, so the view is still created.
    try {
      ws.setDatabasePath(AppUtils.appContext.getDir("webview-database", Context.MODE_PRIVATE).getPath());
    } catch (Exception e) {
      /* ignore */
    }
    ws.setGeolocationDatabasePath(AppUtils.appContext.getDir("webview-geolocation", Context.MODE_PRIVATE)
        .getPath());
    ws.setGeolocationEnabled(true);
    // Form data saving is configured only before Oreo, and password saving only below API 18.
    if (!FileUtils.isAtLeastOreo()) {
      ws.setSaveFormData(Constants.defaultInstance.saveFormData.getValue());
    }
    if (Build.VERSION.SDK_INT < 18) {
      try {
        boolean savePassword = Constants.defaultInstance.savePassword.getValue();
        if (Build.VERSION.SDK_INT < 18) {
          ws.setSavePassword(savePassword);
        }
      } catch (Exception e) {
        /* ignore */
      }
    }
    AppSettings cacheSettings = Constants.defaultInstance;
    SettingsUtils.applyCacheMode(ws, cacheSettings.preferCache.getValue(), cacheSettings.offlineMode.getValue());
    boolean pluginsEnabled = cacheSettings.pluginsEnabled.getValue();
    view.webView.getSettings().setPluginState(pluginsEnabled ? WebSettings.PluginState.ON : WebSettings.PluginState.ON_DEMAND);

    ws.setBuiltInZoomControls(true);
    ws.setDisplayZoomControls(false);

    // This default can be replaced right after by the stored rule in applyHistoryEntry.
    ws.setUserAgentString(AppUtils.getUserAgent());

    if (FileUtils.isAtLeastLollipop()) {
      // From API 21 mixed content is blocked by default; compatibility mode loads what is safe.
      ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

      GestureWebView webView = view.webView;
      boolean acceptCookies = cacheSettings.acceptCookies.getValue();
      boolean blockThirdPartyCookies = cacheSettings.blockThirdPartyCookies.getValue();
      // Third-party cookies are accepted only when cookies are accepted and third-party blocking
      // is off.
      if (webView != null && FileUtils.isAtLeastLollipop()) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
            acceptCookies && !blockThirdPartyCookies);
      }
    }

    // The clients are attached before any load so that callbacks reach this tab.
    view.webView.setWebViewClient(new TabWebViewClient(this));
    view.webView.setWebChromeClient(new CustomWebChromeClient(this));
    view.webView.setDownloadListener(new TabDownloadListener(this));

    // historyEntry is cleared before the rule is applied. If it kept the same rule,
    // applyHistoryEntry would see the same rowId or user agent and return without setting
    // anything.
    if (historyEntry != null) {
      UserAgentRule rule = historyEntry;
      historyEntry = null;
      applyHistoryEntry(rule);
    }

    updateVisibility();
    view.updateFullscreenState(app.mainActivity.fullscreen);

    FrameLayout container = view.container;
    Tab tab = (Tab) context.owner;
    TabPresenter tabPresenter = ((TabGroup) tab.tabHost.owner).host;
    // Follows the owner chain Tab, TabGroup host, TabManager and tabGroupsHolder to MainActivity's
    // uiController, whose container receives the view.
    MainOverlayController controller = ((MainActivity) ((TabManager) tabPresenter.owner).tabGroupsHolder.owner).uiController;
    try {
      // Any exception from adding the view is swallowed.
      controller.container.addView(container, -1, ViewUtils2.defaultParams());
    } catch (Exception e) {
      // ignored
    }
    if (tab.isCurrent()) {
      // For the current tab, the toolbar panel's visibility follows whether the tab is blank.
      controller.toolbarPanel.setPanelVisible(tab.isBlank());
    }

    // Posts a BackgroundTask with code 5 for this tab, 50 ms later.
    ViewUtils2.postDelayed(new com.seldetra.sleipnir.tab.BackgroundTask(tabPresenter, 5, tab), 50L);
  }

  /**
   * fromArchive is reset after the old view is destroyed, so the destroy step still takes the
   * archive path, while the new view loads the live page. reload applies only when a saved state
   * was restored; otherwise the URL is loaded fresh.
   */
  public final void recreateWebView(boolean reload) {
    destroyWebView(false, null);
    fromArchive = false;
    createWebView();

    if (!restoreState()) {
      loadUrl(url, null);
    } else if (reload) {
      view.webView.reload();
    }
  }

  public final void loadUrl(String url, String method) {
    // Leaving an archive view for a different non-file URL first recreates the view. Inside
    // recreateWebView fromArchive is already false, so its own loadUrl call does not come back
    // here.
    if (fromArchive && url != null && !TextUtils.equals(url, this.url) && !url.startsWith("file:")) {
      recreateWebView(false);
      context.release2(true);
    }

    // The load itself runs later, in the posted UrlLoader.
    ViewUtils2.post(new UrlLoader(this, url, method));
  }

  /**
   * WebView のリソースを解放する。
   * WebViewの大体の操作はこのメソッドの後だとNULLPかException出しかなくなる、ということに注意。
   */
  public final void destroyWebView(boolean friendly, ThumbnailSaveTask callback) {
    WebViewFrame current = view;
    if (current == null) {
      return;
    }

    FrameLayout container = current.container;
    Tab tab = (Tab) context.owner;
    TabManager manager = (TabManager) ((TabGroup) tab.tabHost.owner).host.owner;
    ((MainActivity) manager.tabGroupsHolder.owner).uiController.container.removeView(container);
    manager.recentTabs.remove(tab);
    if (!friendly) {
      if (fromArchive) {
        ViewUtils2.post(new ActionRunnable(3, callback));
      } else {
        ((Tab) context.owner).stateDir.mkdirs();
        Tab owner = (Tab) context.owner;
        File file = new File(owner.stateDir, "state");
        ViewUtils2.post(new BackgroundTask2(view.webView, file, callback, 12, false));
      }
    }

    progress = 100;
    navigationHelper.dismiss(false);

    // The clients are detached before the view is paused and destroyed, so late callbacks cannot
    // reach this tab.
    view.webView.setWebChromeClient(null);
    view.webView.setWebViewClient(null);
    view.webView.setDownloadListener(null);
    view.webView.onPause();
    // On API 17 only, the provider's internal scroller is stopped through reflection and destroy
    // is delayed by one second. Any reflection failure is ignored, and the delayed destroy is
    // still scheduled.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // 内部の Scroller を止めてから、破棄を遅らせる
      GestureWebView webView = view.webView;
      try {
        Field providerField = WebView.class.getDeclaredField("mProvider");
        providerField.setAccessible(true);
        Object provider = providerField.get(webView);
        Field scrollerField = provider.getClass().getDeclaredField("mScroller");
        scrollerField.setAccessible(true);
        Object scroller = scrollerField.get(provider);
        scroller.getClass().getDeclaredMethod("forceFinished", boolean.class).invoke(scroller, Boolean.TRUE);
      } catch (Exception e) {
        // ignored
      }

      Runnable destroyTask = new ActionRunnable(4, view.webView);
      app.postDelayed(destroyTask, 1000L);
    } else {
      view.webView.destroy();
    }
    // Set to null last; every method that uses the view checks for null first.
    view = null;
  }

  /**
   * Posts a TabStateUpdater with code 0 only when the page is not loading.
   */
  public final void scheduleIdlePause() {
    if (!isLoading()) {
      ViewUtils2.post(new TabStateUpdater(this, 0));
    }
  }

  /**
   * The state file is read only while no state is cached, so each call checks the disk again until
   * a state has been found.
   */
  public final boolean hasSavedState() {
    if (savedState == null) {
      Tab owner = (Tab) context.owner;
      savedState = TabState.loadFromFile(new File(owner.stateDir, "state"));
    }
    TabState state = savedState;
    return state != null && state.hasSavedState();
  }

  /**
   * Needs a live view, so createWebView must run first. The state is copied into a Bundle for
   * WebView.restoreState, and the cache is then cleared so the same state is not applied twice.
   */
  public final boolean restoreState() {
    if (!hasSavedState()) {
      return false;
    }
    TabState state = savedState;
    WebView webView = view.webView;
    Bundle bundle = new Bundle();
    state.saveState(bundle);
    webView.restoreState(bundle);
    savedState = null;
    return true;
  }

  /**
   * 未読み込みのタブを読み込む。アーカイブがあればそちらを開く。
   */
  public final void loadIfNeeded() {
    if (view == null && isUnloaded()) {
      // A rule whose launch accepts the URL handles it itself. The presenter is then released and
      // no view is created.
      UserAgentRule rule = (UserAgentRule) RuleDatabaseHolder.database.queryByPattern(url).takeValue();
      TabPresenter presenter = context;
      if (rule != null && rule.launch(url)) {
        presenter.release();
        return;
      }
      createWebView();
      File archive;
      // The archive file is opened only when the offline archive setting is on and the file
      // exists. JavaScript is turned off if the tab's own URL starts with file:.
      if (Constants.defaultInstance.offlineArchive.getValue() && (archive = getArchiveFile()).exists()) {
        fromArchive = true;
        String archiveUrl = Uri.fromFile(archive).toString();
        disableScriptForFileUrl(view.webView, url);
        view.webView.loadUrl(archiveUrl);
      } else {
        disableScriptForFileUrl(view.webView, url);
        // A null rule makes this a no-op. The saved state is tried before a fresh load.
        applyHistoryEntry(rule);
        if (!restoreState()) {
          loadUrl(url, null);
        }
      }
      scheduleIdlePause();
      presenter.release2(false);
    }
  }

  public final void reload() {
    // An unloaded or archive tab gets a new view instead of a plain reload. In both cases the
    // archive file is deleted and lastRedirectUrl is cleared afterwards, so the next archive save
    // is not skipped as already done.
    if (!isUnloaded() && !fromArchive) {
      WebViewFrame current = view;
      if (current != null) {
        current.webView.reload();
        scheduleIdlePause();
      }
    } else {
      recreateWebView(true);
      scheduleIdlePause();
      context.release2(false);
    }
    getArchiveFile().delete();
    lastRedirectUrl = null;
  }

  /**
   * タブの状態とファビコンを保存する。
   */
  public final void saveState(boolean archive, Runnable callback) {
    // For a live, loaded tab the old state file is deleted before the new write is posted. The
    // write runs later in BackgroundTask2.
    if (!isUnloaded() && !fromArchive) {
      Tab owner = (Tab) context.owner;
      new File(owner.stateDir, "state").delete();
    }
    if (view != null) {
      ((Tab) context.owner).stateDir.mkdirs();
      if (!fromArchive) {
        Tab owner = (Tab) context.owner;
        File file = new File(owner.stateDir, "state");
        ViewUtils2.post(new BackgroundTask2(view.webView, file, null, 12, false));
      }
      // callback is used only when archive is true.
      if (archive) {
        saveArchiveIfNeeded(callback);
      }
      if (!isUnloaded() && !fromArchive) {
        Tab owner = (Tab) context.owner;
        // The old favicon file is removed, and a new one is written atomically only when
        // getFavicon returns a usable bitmap.
        new File(owner.stateDir, "favicon").delete();
        Bitmap favicon = getFavicon();
        if (favicon != null) {
          Tab faviconOwner = (Tab) context.owner;
          AppUtils.saveAtomically(new File(faviconOwner.stateDir, "favicon"), FileUtils.bitmapToBytes(favicon));
        }
      }
    }
  }

  // </ライフサイクル>
  //============================================================
  // <アクション>

  /**
   * タブの背景色を変更する。アニメさせる。
   */
  public final void animateScrollTo(int color) {
    WebViewFrame current = view;
    if (current != null) {
      if (current.webView.touchPressure > 0.0F) {
        int currentColor = current.backgroundColor;
        if (currentColor != color) {
          ValueAnimator animator = new ValueAnimator();
          animator.setIntValues(currentColor, color);
          animator.setEvaluator(new ArgbEvaluator());
          animator.setInterpolator(new AccelerateInterpolator());
          HeightAnimatorListener listener = new HeightAnimatorListener(current);
          animator.addUpdateListener(listener);
          animator.setDuration(250L);
          animator.start();
        }
      } else {
        current.setBackgroundColor(color);
      }
    }
  }

  /**
   * Lists the page's back and forward history, the current entry checked; picking an entry goes
   * there. Does nothing without a live view.
   */
  public final void showHistory() {
    WebViewFrame current = view;
    if (current == null) {
      return;
    }
    final WebView webView = current.webView;
    WebBackForwardList list = webView.copyBackForwardList();
    CharSequence[] titles = new CharSequence[list.getSize()];
    for (int i = 0; i < titles.length; i++) {
      WebHistoryItem item = list.getItemAtIndex(i);
      // Entries without a title show their URL instead.
      titles[i] = TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle();
    }
    final int currentIndex = list.getCurrentIndex();
    new AlertDialogBuilder(app.currentActivity())
        .setSingleChoiceItems(titles, currentIndex, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The argument is relative to the current position. For example, with the current
            // index at 3, picking entry 1 calls goBackOrForward(-2).
            webView.goBackOrForward(which - currentIndex);
          }
        })
        .show();
  }

  /**
   * アーカイブのファイル。URLのSHA-1から名前を作る。
   */
  public final File getArchiveFile() {
    String currentUrl = url;
    File dir = ((Tab) context.owner).stateDir;
    StringBuilder builder = new StringBuilder();
    String hash = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.update(currentUrl.getBytes(), 0, currentUrl.length());
      int capacity = currentUrl.length() * 2;
      StringBuilder hex = new StringBuilder(capacity);
      byte[] bytes = digest.digest();
      int length = bytes.length;
      for (int index = 0; index < length; index++) {
        hex.append(String.format("%02x", Byte.valueOf(bytes[index])));
      }
      hash = hex.toString();
    } catch (Exception e) {
      // ignored
    }
    String name = builder.append(hash)
        .append(FileUtils.isAtLeastKitKat() ? ".mhtml" : ".webarchivexml").toString();
    return new File(dir, name);
  }

  /**
   * Archiving is skipped when there is no view, for archive tabs, when the URL was the last one
   * saved, for file: and content: URLs, and for URLs with a search prefix. In every path that does
   * not start a write, the callback is posted directly.
   */
  public final void saveArchiveIfNeeded(Runnable callback) {
    if (view != null && !fromArchive && !url.equals(lastRedirectUrl) && !url.startsWith("file:")
        && !url.startsWith("content:")) {
      String current = url;
      if (!TextUtils.isEmpty(current)) {
        boolean excluded = false;
        for (String prefix : searchPrefixes) {
          if (current.startsWith(prefix)) {
            excluded = true;
            break;
          }
        }
        if (!excluded) {
          // While loading, only pendingNav is set. The callback still runs now, and the real save
          // happens from onPageLoaded.
          if (isLoading()) {
            // 読み込み完了後に保存する
            pendingNav = true;
            if (callback != null) {
              ViewUtils2.post(callback);
            }
            return;
          }
          pendingNav = false;
          String target = url;
          // beginWrite is paired with endWrite. saveArchive calls endWrite itself when it cannot
          // start saving.
          AppState.pageCache.beginWrite();
          ViewUtils2.post(new BackgroundTask2(this, target, callback, 10));
          return;
        }
      }
    }
    if (callback != null) {
      ViewUtils2.post(callback);
    }
  }

  public static String videoFastForwardScript;

  // </アクション>
  //============================================================
  // <utils>

  public static void disableScriptForFileUrl(WebView webView, String url) {
    if (url.startsWith("file:")) {
      webView.getSettings().setJavaScriptEnabled(false);
    }
  }

  // </utils>
  //============================================================
  // <notifier>

  public static void onPageLoaded(WebTab tab) {

    // Before Lollipop, cookies are synced to storage through CookieSyncManager.
    if (!FileUtils.isAtLeastLollipop()) {
      CookieSyncManager.getInstance().sync();
    }

    Tab owner = (Tab) tab.context.owner;
    MenuPresenterCallback mainController = ((TabManager) ((TabGroup) owner.tabHost.owner).host.owner).tabGroupsHolder;
    // The toolbar, menus and panels are refreshed only when the main activity exists and this tab
    // is current.
    if (BaseActivity.appState.mainActivity != null && owner.isCurrent()) {
      MainOverlayController controller = ((MainActivity) mainController.owner).uiController;
      FeedPanel panel = controller.panel;
      panel.refresh();
      panel.invalidateMenu();
      controller.releaseViews();
      controller.spinnerHolder.applyExpanded(true);
      CardListPanel cards = controller.menuHolder;
      ToggleFlagAction action = new ToggleFlagAction(true);
      CardListPanel.forEachItem(cards.tabBarItems, action);
      CardListPanel.forEachItem(cards.collapsedItems, action);
      CardListPanel.forEachItem(cards.expandedItems, action);
      // The closing flag makes this run once per holder. The delayed action is scheduled after 3 s
      // only when exitCounter is above 0.
      if (!mainController.closing) {
        mainController.closing = true;
        if (Constants.defaultInstance.exitCounter.getValue() > 0) {
          ViewUtils2.postDelayed(new GroupedActionRunnable(5, mainController), 3000L);
        }
      }
    }
    Tab.updateTitles(owner);

    TabPresenter tabView = tab.context;
    Tab tab2 = (Tab) tabView.owner;
    String modelUrl = tab2.model.url;

    TabStripView itemView = tab2.tabView;
    if (itemView != null) {
      itemView.setLoading(false);
      boolean showPreview = Constants.defaultInstance.showPagePreview.getValue();
      // Without page previews, any pending favicon loader is cancelled, the new one runs at once
      // and runs again after 750 ms. With previews on, a refresh task runs after 250 ms instead.
      // Archive tabs get neither.
      if (!showPreview && !TextUtils.isEmpty(modelUrl) && !tab2.model.fromArchive) {
        ImageView icon = tab2.tabView.views.closeView;
        if (icon != null) {
          icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
          icon.setImageBitmap(null);
        }

        Runnable loader = tab2.faviconLoader;
        if (loader != null) {
          ViewUtils2.removeCallbacks(loader);
        }
        TabActionTask run = new TabActionTask(tabView, modelUrl, 3);
        tab2.faviconLoader = run;
        run.run();
        Tab.DEFAULT_CHROME_STYLE.postDelayed(tab2.faviconLoader, 750L);
      } else if (showPreview && !tab2.model.fromArchive) {
        TabRefreshTask refreshTask = new TabRefreshTask(tabView, 0);
        tab2.previewLoader = refreshTask;
        Tab.DEFAULT_CHROME_STYLE.postDelayed(refreshTask, 250L);
      }
    }

    String loadedUrl = tab.url;
    // Retries an archive save that saveArchiveIfNeeded put off while the page was loading.
    if (!tab.fromArchive && tab.pendingNav) {
      tab.saveArchiveIfNeeded(null);
    }

    ExtensionStore store = ExtensionStoreHolder.instance;
    // The extension and autofill lookups run on their stores' executors with the current URL.
    // loadedUrl is captured now so the extension result can be matched to the URL it was asked
    // for.
    store.executor.submit(new BackgroundTask(store, 8, tab.url)).setWaiter(new ResultCallback(tab, 4, loadedUrl));

    AutofillStore autofillStore = AutofillStoreHolder.instance;
    autofillStore.executor.submit(new BackgroundTask(autofillStore, 1, tab.url)).setWaiter(new ViewUpdater(9, tab));

    // Runs only on KitKat and later when the activity has a top inset. Archive tabs reuse
    // scrollPosition as the stored color; live tabs run theme_color.js, which is loaded lazily
    // under the class lock. Any exception falls back to animateScrollTo(-1), which is opaque white
    // as an ARGB int.
    if (FileUtils.isAtLeastKitKat() && ((MainActivity) ((TabManager) ((TabGroup) ((Tab) tab.context.owner)
        .tabHost.owner).host.owner)
        .tabGroupsHolder.owner).safeInsetTop > 0) try {
      if (tab.fromArchive) {
        int color = tab.scrollPosition;
        if (color != 0) {
          // reset
          tab.scrollPosition = 0;
          tab.animateScrollTo(color);
        }
      } else {
        WebViewFrame current = tab.view;
        String script;
        synchronized (WebTab.class) {
          if (TextUtils.isEmpty(themeColorScript)) {
            try {
              themeColorScript = AppUtils.readAsset("theme_color.js");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          script = themeColorScript;
        }
        current.evaluateScript(new ScriptResultCallback(3, tab), script);
      }
    } catch (Exception e) {
      e.printStackTrace();
      tab.animateScrollTo(-1);
    }

    if (FileUtils.isAtLeastKitKat() && Constants.defaultInstance.forceZoom.getValue()) {
      try {
        tab.view.evaluateScript(null, getScalableScript());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Clearing pendingCallback first makes the feedback check run once per request.
    if (tab.pendingCallback != null) {
      tab.pendingCallback = null;
      WebViewFrame current = tab.view;
      String currentUrl = tab.url;
      boolean archived = tab.fromArchive;
      if (FileUtils.isAtLeastKitKat() && !archived
          && TextUtils.equals(currentUrl, AppUtils.appContext.getString(R.string.action_feedback))) {
        ExecutorHolder.executor.submit(new FeedbackScriptLoader())
            .setWaiter(new FeedbackScriptCallback(current));
      }
    }

    if (!tab.fromArchive) {
      String originalUrl = tab.view.webView.getOriginalUrl();
      // Favicons are recorded only for live pages, under the title, URL and the WebView's original
      // URL.
      DatabaseHolder.database.setFavicon(tab.title, tab.url, originalUrl, null);

      // For mobile YouTube pages a matching rule gets a chance to launch the URL.
      if (tab.url.contains("://m.youtube.com/")) {
        UserAgentRule rule = (UserAgentRule) RuleDatabaseHolder.database.queryByPattern(tab.url).takeValue();
        if (rule != null) {
          rule.launch(tab.url);
        }
      }
    }

    // Background tabs are paused again after loading, since updateVisibility leaves loading
    // background tabs running.
    if (!((Tab) tab.context.owner).isCurrent()) {
      tab.view.webView.onPause();
    }

    // アプリがバックグラウンドならタイマーを止める
    if (((Tab) tab.context.owner).isCurrent()) {
      AppController controller = app;
      if (!controller.ready) {
        WebViewFrame current = tab.view;
        WebView timerView = current == null ? new WebView(controller.mainActivity) : current.webView;
        timerView.pauseTimers();
        if (current == null) {
          timerView.destroy();
        }
      }
    }
  }

  /**
   * Saves the archive into a temp file named with "sa". FileRenameCallback gets the result
   * together with the URL and callback. Without a view or temp file, only the page cache write
   * started in saveArchiveIfNeeded is ended.
   */
  public static void saveArchive(WebTab tab, String newUrl, Runnable callback) {
    if (tab.view != null) {
      File baseDir = AppUtils.createCacheTempFile("sa");
      if (baseDir != null) {
        WebViewFrame current = tab.view;
        String path = baseDir.getAbsolutePath();
        FileRenameCallback onRename = new FileRenameCallback(tab, newUrl, baseDir, callback);
        current.webView.saveWebArchive(path, false, onRename);
        return;
      }
    }
    AppState.pageCache.endWrite();
  }

  /**
   * Needs a live view, since tab.view is used without a null check.
   */
  public static void onTabSwitched(WebTab tab) {
    tab.view.webView.performHapticFeedbackNow();
    ViewPagerAction.SCROLL_TAB_BAR_CENTERING_ACTIVE.activate();
  }

  public static void onVideoTouch(WebTab tab, MotionEvent event) {
    if (tab.view != null && FileUtils.isAtLeastKitKat()) {
      synchronized (WebTab.class) {
        if (TextUtils.isEmpty(videoFastForwardScript)) {
          try {
            videoFastForwardScript = AppUtils.readAsset("video_ff.js");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // The script text is followed by the touch point as integer arguments, for example
      // "(120,340)" for a touch at x 120.7, y 340.2.
      String script = String.format(
          "%s(%d,%d)",
          videoFastForwardScript,
          (int) event.getX(),
          (int) event.getY());
      tab.view.evaluateScript(null, script);
    }
  }

  /**
   * Needs a ':' and a value different from the current URL. For example "about:blank" passes,
   * while "foo" and the current URL do not.
   */
  public final boolean isNavigableUrl(String candidate) {
    return candidate != null && candidate.contains(":") && !candidate.equals(url);
  }

  /**
   * URL/Titleの更新。
   */
  public static void updateUrl(WebTab tab, String newUrl, String newTitle) {
    boolean updated = false;
    if (tab.isNavigableUrl(newUrl)) {
      updated = true;
      tab.url = newUrl;
      tab.domain = FileUtils.getDomain(newUrl);
    }
    if (newTitle == null) {
      newTitle = "";
    }
    if (!newTitle.equals(tab.title)) {
      tab.title = newTitle;
      updated = true;
    }

    if (updated) {
      Tab owner = (Tab) tab.context.owner;
      Tab.updateTitles(owner);
      MenuPresenterCallback mainController = ((TabManager) ((TabGroup) owner.tabHost.owner).host.owner).tabGroupsHolder;
      // The panel is updated with the active tab from TabManager, and only when the main activity
      // exists and this tab is current.
      if (BaseActivity.appState.mainActivity != null && owner.isCurrent()) {
        MainOverlayController controller = ((MainActivity) mainController.owner).uiController;
        Tab currentTab = TabManager.instance.getActiveTab();
        controller.panel.updateTab(currentTab);
      }
    }
  }

  // </notifier>
  //============================================================

}
