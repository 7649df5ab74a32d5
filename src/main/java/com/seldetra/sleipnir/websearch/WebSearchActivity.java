package com.seldetra.sleipnir.websearch;

import actions.LongClickAction;

import app.adblock.MultiKindHolder;

import callbacks.ResultCallback;

import clicks.ClickHandler;

import intents.IntentFactory;

import jobs.EngineJob;

import longclicks.LongClickHandler;

import res.ThemeColors;

import runnables.FilterRunnable;
import runnables.ViewRunnable;

import search.ActivityClickListener;
import search.EditorActionListener;
import search.EngineFilter;
import search.EngineTask;
import search.FocusListener;
import search.InputKeyListener;
import search.InputWatcher;
import search.NoOpCallback;
import search.PickupSession;
import app.search.SearchEngine;
import search.SearchEngines;
import search.SearchEnginesHolder;
import search.SearchRunner;
import search.SearchRunnerHolder;
import app.search.ToolbarClickListener;

import features.FeatureFlags;
import features.FeatureLevel;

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

import util.Callback;
import app.media.Constants;
import app.http.FileUtils;
import util.WorkerConfig;
import util.Workers;

import core.ActivityRef;
import app.media.BaseActivity;

/**
 * Search entry screen; it also works as a sidebar when launched with pickup text.
 */
public class WebSearchActivity extends BaseActivity {
    public static final NoOpCallback DO_NOTHING_CALLBACK = new NoOpCallback(0);
    public boolean firstFilter = true;
    public boolean minimizeWhenBack;
    public EditText searchInput;
    public EngineFilter engineFilter;
    public PickupSession pickupSession;

    /**
     * Runs the engine job on the runner's executor; the activity gets the result only when the
     * engine has a query URL.
     */
    public static void searchWithEngine(String str, SearchEngine data, Activity activity) {
        String[] columns = SearchRunner.columns;
        SearchRunner runner = SearchRunnerHolder.instance;
        runner.getClass();
        int featureLevel = FeatureLevel.current;
        FeatureFlags.instance.getClass();
        EngineJob job = new EngineJob(2, runner, data, str);
        MultiKindHolder listenableFuture = runner.executor.submit(job);
        if (TextUtils.isEmpty(data.queryUrl)) {
            listenableFuture.setWaiter(DO_NOTHING_CALLBACK);
        } else {
            listenableFuture.setWaiter(new ResultCallback(data, activity, 3));
        }
    }

    public static String toUrl(String str) {
        return (str.startsWith("http://") || str.startsWith("https://")) ? str : URLUtil.guessUrl(str);
    }

    /**
     * A URL skips the search runner; its normalized form goes straight to the callback.
     */
    public static void open(String inputText, boolean isUrl, boolean opensSidebar) {
        Callback doNothingCallback = DO_NOTHING_CALLBACK;
        if (isUrl) {
            doNothingCallback.onResult(toUrl(inputText));
            return;
        }
        String[] columns = SearchRunner.columns;
        SearchRunnerHolder.instance.search(inputText, opensSidebar).setWaiter(doNothingCallback);
    }

    public final void search(String text) {
        String[] columns = SearchRunner.columns;
        // A live pickup session marks this as a sidebar search.
        SearchRunnerHolder.instance.search(text, pickupSession != null).setWaiter(DO_NOTHING_CALLBACK);
        // After a search, back only finishes the activity and does not move the task to the back.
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
        if (Build.VERSION.SDK_INT >= 35) {
            getWindow().getDecorView().setBackgroundColor(ThemeColors.getColor(getResources(), R.color.sidebar_background));
        }
        String inputText = getIntent().getStringExtra("text");
        String pickupText = getIntent().getStringExtra("pickup_text");
        this.minimizeWhenBack = getIntent().getBooleanExtra("minimize_when_back", false);
        ActivityRef weakIntentLauncher = PickupSession.launcher;
        // A pickup session exists only for non-empty pickup_text; with one the keyboard starts
        // hidden, without one visible.
        pickupSession = TextUtils.isEmpty(pickupText) ? null : new PickupSession(this, pickupText);
        getWindow().setSoftInputMode(pickupSession == null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.web_search_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        engineFilter = new EngineFilter(this, findViewById(R.id.change_search_engine_header), (LinearLayout) findViewById(R.id.search_engines_filtered), findViewById(R.id.sidebar_container));
        FilteredImageView boostSwitch = (FilteredImageView) findViewById(R.id.boost_switch);
        boostSwitch.setOnClickListener(new ActivityClickListener(this, 3));
        FilteredImageView clearButton = (FilteredImageView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new ActivityClickListener(this, 4));
        clearButton.setOnLongClickListener(new LongClickAction(1, this));
        findViewById(R.id.change_search_engine_button).setOnClickListener(new ToolbarClickListener(toolbar, 0));
        searchInput = (EditText) findViewById(R.id.search_input);
        // Placeholder text; it is replaced at the end of onCreate, after the listeners below are
        // attached, so the watcher sees that final text.
        searchInput.setText("!" + (inputText == null ? "" : inputText));
        searchInput.addTextChangedListener(new InputWatcher(this, clearButton, boostSwitch));
        searchInput.setOnEditorActionListener(new EditorActionListener(this, 0));
        searchInput.setOnFocusChangeListener(new FocusListener());
        searchInput.setOnKeyListener(new InputKeyListener(0, this));
        View clipboardModule = findViewById(R.id.clipboard_module);
        // With restricted clipboard access the launcher's extra is used instead of reading the
        // clipboard; the module never shows in a pickup session.
        if ((FileUtils.isAtLeastQ() ? getIntent().getBooleanExtra("has_clipboard_text", false) : Constants.hasClipboardText()) && pickupSession == null) {
            clipboardModule.setVisibility(View.VISIBLE);
            clipboardModule.setOnClickListener(new ActivityClickListener(this, 0));
        }
        ViewGroup searchEngineTile = (LinearLayout) findViewById(R.id.search_engines_normal);
        ActivityRef layoutClass = SearchEngines.activityRef;
        SearchEngines searchEngineManager = SearchEnginesHolder.instance;
        boolean isSidebar = pickupSession != null;
        searchEngineManager.getClass();
        List<SearchEngine> searchEngines = new ArrayList<>();
        // The default engine always comes first, and entry 0 is bound to the existing
        // sidebar_only_button rather than a new tile.
        searchEngines.add(searchEngineManager.getDefault(isSidebar));
        // The locale decides which engines follow; list order is the tile order on screen.
        if (FileUtils.isJapanese()) {
            searchEngines.add((SearchEngine) searchEngineManager.engines.get(SearchEngines.firstEngineKey));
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
        while (i < searchEngines.size()) {
            SearchEngine data = searchEngines.get(i);
            View v;
            if (i == 0) {
                v = findViewById(R.id.sidebar_only_button);
            } else {
                IntentFactory intentFactory = new IntentFactory(22, WebSearchActivity.this);
                data.getClass();
                v = (LinearLayout) LayoutInflater.from(Constants.context).inflate(R.layout.change_search_engine_tile, null);
                TextView label = (TextView) v.findViewById(R.id.search_engine_name);
                label.setText(data.name);
                label.setCompoundDrawablesWithIntrinsicBounds(data.iconResId, 0, 0, 0);
                label.setCompoundDrawablePadding(Constants.dp(32));
                if (data.hasOmise) {
                    View omiseImage = v.findViewById(R.id.search_engine_omise);
                    omiseImage.setVisibility(View.VISIBLE);
                    omiseImage.setOnClickListener(new ClickHandler(data, intentFactory, 8, false));
                }
                // Tiles fill the width at 48 dp high, appended in list order after entry 0.
                searchEngineTile.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, Constants.dp(48));
            }
            // Every entry, including the first, gets the same click and long-click handling.
            v.setOnClickListener(new ClickHandler(WebSearchActivity.this, data, 9, false));
            v.setOnLongClickListener(new LongClickHandler(WebSearchActivity.this, 4, data));
            i++;
        }
        OuterScrollView sidebarContainer = (OuterScrollView) findViewById(R.id.sidebar_container);
        ScrollView sidebarContent = (ScrollView) findViewById(R.id.sidebar_content);
        sidebarContainer.contentView = sidebarContent;
        if (pickupSession != null) {
            int featureLevel = FeatureLevel.current;
            FeatureFlags.instance.getClass();
            findViewById(R.id.assistant_open_sleipnir_menu).setVisibility(View.VISIBLE);
            Button moveLeftButton = (Button) findViewById(R.id.assistant_move_left);
            Button moveRightButton = (Button) findViewById(R.id.assistant_move_right);
            moveLeftButton.setOnClickListener(new ActivityClickListener(this, 1));
            moveRightButton.setOnClickListener(new ActivityClickListener(this, 2));
            // Posted so it runs after the container's layout pass.
            sidebarContainer.post(new ViewRunnable(this, sidebarContent, sidebarContainer, moveLeftButton, moveRightButton, 1));
        }
        // A null inputText leaves the field empty; selecting all lets typing replace the prefill.
        searchInput.setText(inputText);
        searchInput.requestFocus();
        searchInput.selectAll();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled here; everything else goes to the base class.
        if (item.getItemId() != R.id.done) {
            return super.onOptionsItemSelected(item);
        }
        String[] columns = SearchRunner.columns;
        SearchRunner runner = SearchRunnerHolder.instance;
        runner.getClass();
        EngineTask task = new EngineTask(runner, 1);
        runner.executor.execute(task);
        EngineFilter filter = engineFilter;
        String text = searchInput.getText().toString();
        boolean first = this.firstFilter;
        EditText input = searchInput;
        filter.getClass();
        int threadCount = WorkerConfig.threadCount;
        // Filtering runs on a worker thread with the text and first-filter flag as they are at
        // this moment.
        Workers.executor.execute(new FilterRunnable(filter, first, text, input));
        return true;
    }

    @Override
    public final void onBackPressed() {
        // With minimizeWhenBack, the whole task also goes to the background after finishing.
        finish();
        if (minimizeWhenBack) {
            moveTaskToBack(true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_search, menu);
        return true;
    }
}
