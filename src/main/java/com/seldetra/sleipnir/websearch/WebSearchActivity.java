/*
 * Screen for typing a search or URL, with a list of search engine tiles and an optional sidebar
 * mode. onCreate reads the text, pickup_text and minimize_when_back extras. A non-empty
 * pickup_text creates a SuggestionPanel, which hides the keyboard at start, asks for the sidebar
 * default engine and shows the assistant move buttons. Searches go through the shared search
 * history object, whose asynchronous results are handed to DO_NOTHING_CALLBACK or, for an engine
 * with a package name, to a ResultCallback. Input listeners and engine tiles call back into this
 * activity through numbered listener kinds.
 */
package com.seldetra.sleipnir.websearch;

import app.dalvatra.SiteLongClickHandler;

import app.adblock.MultiKindHolder;

import app.feed.ResultCallback;

import app.bookmark.ActionClickListener;

import app.favicon.GroupedActionRunnable;

import app.tasks.SearchTask;

import app.browser.overlay.MultiLongClickHandler;

import androidx.core.content.res.ResourcesCompat;

import app.autofill.EntryUpdateTask;
import app.autofill.UrlSaveTask;

import app.search.WebSearchClickListener;
import app.search.SearchEditorActionListener;
import app.search.SuggestionController;
import app.search.DatabaseInitTask;
import app.search.KeyboardHideFocusListener;
import app.search.BackKeyListener;
import app.search.SearchTextWatcher;
import app.search.WebSearchCallback;
import app.search.SuggestionPanel;
import app.search.SearchEngine;
import app.search.SearchEngineRegistry;
import app.search.SearchEngineHolder;
import app.search.SearchHistoryDatabase;
import app.search.SearchHistoryHolder;
import app.search.ToolbarClickListener;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.List;

import app.http.ThreadSafeCallback;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ExecutorHolder;

import app.media.AppController;
import app.media.BaseActivity;

public class WebSearchActivity extends BaseActivity {
    /**
     * One shared kind-0 callback: it is the waiter for history searches, and open passes URLs to
     * it directly.
     */
    public static final WebSearchCallback DO_NOTHING_CALLBACK = new WebSearchCallback(0);
    /**
     * Passed to EntryUpdateTask when the done item is chosen; nothing in this class changes it.
     */
    public boolean firstFilter = true;
    /**
     * Starts from the minimize_when_back extra. search clears it, and onBackPressed moves the task
     * back only while it is still set.
     */
    public boolean minimizeWhenBack;
    /** Whether the input reads as a URL (set by SearchTextWatcher). */
    public boolean showSuggestions;
    public EditText searchInput;
    public SuggestionController engineFilter;
    /**
     * Non-null only when pickup_text was non-empty; its presence selects sidebar mode throughout
     * this class.
     */
    public SuggestionPanel pickupSession;

    /**
     * Submits a kind-2 SearchTask for str with the given engine to the history executor. Engines
     * with an empty package name get the shared callback; others get a kind-3 ResultCallback tied
     * to activity.
     */
    public static void searchWithEngine(String str, SearchEngine data, Activity activity) {
        String[] columns = SearchHistoryDatabase.columns;
        SearchHistoryDatabase runner = SearchHistoryHolder.history;
        runner.getClass();
        SearchTask job = new SearchTask(2, runner, data, str);
        MultiKindHolder listenableFuture = runner.executor.submit(job);
        if (TextUtils.isEmpty(data.packageName)) {
            listenableFuture.setWaiter(DO_NOTHING_CALLBACK);
        } else {
            listenableFuture.setWaiter(new ResultCallback(activity, 3, data));
        }
    }

    public static String toUrl(String str) {
        return (str.startsWith("http://") || str.startsWith("https://")) ? str : URLUtil.guessUrl(str);
    }

    /**
     * With isUrl set, the text is normalised by toUrl and handed straight to the shared callback
     * with no history search. Otherwise an asynchronous history search runs with opensSidebar, and
     * its result goes to the same callback.
     */
    public static void open(String inputText, boolean isUrl, boolean opensSidebar) {
        ThreadSafeCallback doNothingCallback = DO_NOTHING_CALLBACK;
        if (isUrl) {
            doNothingCallback.onResult(toUrl(inputText));
            return;
        }
        String[] columns = SearchHistoryDatabase.columns;
        SearchHistoryHolder.history.searchAsync(inputText, opensSidebar).setWaiter(doNothingCallback);
    }

    /**
     * Sidebar mode is passed as whether a pickup session exists. Clearing minimizeWhenBack means a
     * back press after a search only finishes the activity.
     */
    public final void search(String text) {
        String[] columns = SearchHistoryDatabase.columns;
        SearchHistoryHolder.history.searchAsync(text, pickupSession != null).setWaiter(DO_NOTHING_CALLBACK);
        minimizeWhenBack = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before any window or view setup when MainActivity had to be launched first.
        if (BaseActivity.appState.ensureMainActivity()) {
            finish();
            return;
        }
        char[] chars = FileUtils.CHARS;
        // From API level 35 the decor view is painted with the sidebar background color.
        if (Build.VERSION.SDK_INT >= 35) {
            getWindow().getDecorView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.sidebar_background, null));
        }
        String inputText = getIntent().getStringExtra("text");
        String pickupText = getIntent().getStringExtra("pickup_text");
        this.minimizeWhenBack = getIntent().getBooleanExtra("minimize_when_back", false);
        AppController weakIntentLauncher = SuggestionPanel.settings;
        // TextUtils.isEmpty covers both a missing and an empty extra, and either leaves
        // pickupSession null.
        pickupSession = TextUtils.isEmpty(pickupText) ? null : new SuggestionPanel(this, pickupText);
        // Normal mode opens with the keyboard shown; sidebar mode keeps it hidden.
        getWindow().setSoftInputMode(pickupSession == null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.web_search_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        engineFilter = new SuggestionController(this, findViewById(R.id.change_search_engine_header), (LinearLayout) findViewById(R.id.search_engines_filtered), findViewById(R.id.sidebar_container));
        FilteredImageView boostSwitch = (FilteredImageView) findViewById(R.id.boost_switch);
        boostSwitch.setOnClickListener(new WebSearchClickListener(this, 3));
        FilteredImageView clearButton = (FilteredImageView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new WebSearchClickListener(this, 4));
        clearButton.setOnLongClickListener(new SiteLongClickHandler(1, this));
        findViewById(R.id.change_search_engine_button).setOnClickListener(new ToolbarClickListener(toolbar, 0));
        searchInput = (EditText) findViewById(R.id.search_input);
        // The watcher is attached after this call and before the final setText, so only that later
        // plain-text setText reaches it. A null text is written here as "!" alone.
        searchInput.setText("!" + (inputText == null ? "" : inputText));
        searchInput.addTextChangedListener(new SearchTextWatcher(this, clearButton, boostSwitch));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, 0));
        searchInput.setOnFocusChangeListener(new KeyboardHideFocusListener());
        searchInput.setOnKeyListener(new BackKeyListener(0, this));
        View clipboardModule = findViewById(R.id.clipboard_module);
        // From Android Q the clipboard state comes from the has_clipboard_text extra instead of
        // being read here. The clipboard row appears only outside sidebar mode.
        if ((FileUtils.isAtLeastQ() ? getIntent().getBooleanExtra("has_clipboard_text", false) : AppUtils.hasClipboardText()) && pickupSession == null) {
            clipboardModule.setVisibility(View.VISIBLE);
            clipboardModule.setOnClickListener(new WebSearchClickListener(this, 0));
        }
        ViewGroup searchEngineTile = (LinearLayout) findViewById(R.id.search_engines_normal);
        AppController layoutClass = SearchEngineRegistry.settings;
        SearchEngineRegistry searchEngineManager = SearchEngineHolder.registry;
        boolean isSidebar = pickupSession != null;
        searchEngineManager.getClass();
        // The list starts with the default engine for the current mode, followed by fixed engines
        // looked up by their query template. When FileUtils.isJapanese() is true, 11 engines
        // follow for 12 in all; otherwise 5 follow for 6.
        List<SearchEngine> searchEngines = new ArrayList<>();
        searchEngines.add(searchEngineManager.findDefault(isSidebar));
        if (FileUtils.isJapanese()) {
            searchEngines.add((SearchEngine) searchEngineManager.engines.get(SearchEngineRegistry.amazonUrl));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=r&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=k&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=yt&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=w&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=an&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://duckduckgo.com/?q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ya&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ys&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ym&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://search.yahoo.co.jp/realtime/search?ei=UTF-8&fr=rts_slpnr&rkf=1&p=%1$s"));
        } else {
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://www.amazon.com/gp/aw/s/?k=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=yt&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://en.wikipedia.org/wiki/Special:Search?search=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=an&q=%1$s"));
            searchEngines.add((SearchEngine) searchEngineManager.engines.get("https://duckduckgo.com/?q=%1$s"));
        }
        int i = 0;
        // Index 0 reuses the layout's sidebar_only_button instead of inflating a tile, so this
        // loop sets no name, icon or extra image for the default engine. Every later engine gets a
        // newly inflated tile appended at 48 dp high.
        while (i < searchEngines.size()) {
            SearchEngine data = searchEngines.get(i);
            View v;
            if (i == 0) {
                v = findViewById(R.id.sidebar_only_button);
            } else {
                // Created for every tile but used only by the extra image listener, when the
                // engine is enabled.
                GroupedActionRunnable intentFactory = new GroupedActionRunnable(22, WebSearchActivity.this);
                data.getClass();
                v = (LinearLayout) LayoutInflater.from(AppUtils.appContext).inflate(R.layout.change_search_engine_tile, null);
                TextView label = (TextView) v.findViewById(R.id.search_engine_name);
                label.setText(data.nameResId);
                label.setCompoundDrawablesWithIntrinsicBounds(data.iconResId, 0, 0, 0);
                label.setCompoundDrawablePadding(AppUtils.dpToPx(32));
                if (data.enabled) {
                    // The extra image is shown and made clickable, through ActionClickListener
                    // kind 8, only for engines with enabled set.
                    View omiseImage = v.findViewById(R.id.search_engine_omise);
                    omiseImage.setVisibility(View.VISIBLE);
                    omiseImage.setOnClickListener(new ActionClickListener(data, intentFactory, 8, false));
                }
                searchEngineTile.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(48));
            }
            // Every button, including the index-0 one, gets ActionClickListener kind 9 on click
            // and MultiLongClickHandler kind 4 on long press.
            v.setOnClickListener(new ActionClickListener(WebSearchActivity.this, data, 9, false));
            v.setOnLongClickListener(new MultiLongClickHandler(WebSearchActivity.this, 4, data));
            i++;
        }
        OuterScrollView sidebarContainer = (OuterScrollView) findViewById(R.id.sidebar_container);
        ScrollView sidebarContent = (ScrollView) findViewById(R.id.sidebar_content);
        // OuterScrollView reads its content view on every touch, so it is set here before any
        // touch can arrive.
        sidebarContainer.contentView = sidebarContent;
        if (pickupSession != null) {
            findViewById(R.id.assistant_open_sleipnir_menu).setVisibility(View.VISIBLE);
            Button moveLeftButton = (Button) findViewById(R.id.assistant_move_left);
            Button moveRightButton = (Button) findViewById(R.id.assistant_move_right);
            moveLeftButton.setOnClickListener(new WebSearchClickListener(this, 1));
            moveRightButton.setOnClickListener(new WebSearchClickListener(this, 2));
            // Posted to the container, so the kind-1 UrlSaveTask runs only after onCreate has
            // returned.
            sidebarContainer.post(new UrlSaveTask(this, sidebarContent, sidebarContainer, moveLeftButton, moveRightButton, 1));
        }
        // The plain text replaces the "!"-prefixed text, then focus and select-all let the first
        // keystroke replace it.
        searchInput.setText(inputText);
        searchInput.requestFocus();
        searchInput.selectAll();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled here. Done runs a kind-1 DatabaseInitTask on the history
        // executor, then an EntryUpdateTask with the current text, firstFilter and the input field
        // on ExecutorHolder's executor.
        if (item.getItemId() != R.id.done) {
            return super.onOptionsItemSelected(item);
        }
        String[] columns = SearchHistoryDatabase.columns;
        SearchHistoryDatabase runner = SearchHistoryHolder.history;
        runner.getClass();
        DatabaseInitTask task = new DatabaseInitTask(runner, 1);
        runner.executor.execute(task);
        SuggestionController filter = engineFilter;
        String text = searchInput.getText().toString();
        boolean first = this.firstFilter;
        EditText input = searchInput;
        filter.getClass();
        ExecutorHolder.executor.execute(new EntryUpdateTask(filter, first, text, input));
        return true;
    }

    @Override
    public final void onBackPressed() {
        // finish runs in both cases; while minimizeWhenBack is still set, the whole task is also
        // moved to the back.
        finish();
        if (minimizeWhenBack) {
            moveTaskToBack(true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_search, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }
}
