/*
 * Handles asynchronous results by choosing a branch on kind and casting result and target to the
 * types that branch expects, so the creator must pair kind, target and result consistently. Kinds
 * 0 and 1 rebuild the tab-bar row and the card panel. Kinds 2, 3 and 7 apply loaded images. Kinds
 * 5 and 4 chain together to reopen a closed tab. The remaining kinds refresh adapters, load a URL,
 * dispatch a link gesture or select a spinner entry, and any other kind sets a button's text.
 */
package app.browser.overlay;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabActionRunnable;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.TabRecord;
import com.seldetra.sleipnir.tab.WebViewFrame;
import com.seldetra.sleipnir.tab.ActionableItem;
import com.seldetra.sleipnir.tab.WebTab;

import java.util.ArrayList;
import java.util.LinkedList;

import app.actionable.PanelActionable;
import app.actionable.ThumbnailSpinnerAdapter;
import app.adblock.BackgroundTask;
import app.adblock.MultiKindHolder;
import app.bookmark.MultiTypeAdapter;
import app.favicon.BitmapLoadCallable;
import app.favicon.ClosedTabDatabase;
import app.favicon.ClosedTabStore;
import app.favicon.DbDeleteTask;
import app.favicon.IconEntry;
import app.feed.ResultCallback;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ThreadSafeCallback;
import app.http.ViewUtils2;
import app.media.Constants;
import app.settings.ActionRunnable;
import app.settings.RuleDatabaseHolder;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;
import app.speeddial.PanelController;
import app.speeddial.TopSitesAdapter;
import userscript.ScriptAdapter;
import userscript.ScriptHeader;
import userscript.ScriptItem;
import userscript.ToggleState;

import androidx.core.util.Pair;
import androidx.collection.LruCache;
import app.json.Dict;

public final class ViewUpdater extends ThreadSafeCallback {

    /**
     * Selects the branch in handle; it is fixed for the updater's lifetime.
     */
    public final int kind;
    public final Object target;

    public ViewUpdater(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handle(Object result) {
        switch (kind) {
            case 0: {
                LinkedList<?> entries = (LinkedList<?>) result;
                TabListHolder holder = (TabListHolder) target;
                // Rebuilds the tab-bar row from scratch: old views and pairs are dropped before
                // the entries are walked in order.
                holder.container.removeAllViews();
                ArrayList<Pair> items = holder.items;
                items.clear();
                boolean first = true;
                for (Object entry : entries) {
                    PanelActionable action = (PanelActionable) entry;
                    // The tab-bar entry marks where the header goes. The number of icons placed so
                    // far becomes firstIndex, and every later entry is created with first set to
                    // false.
                    if (action.isTabBar()) {
                        holder.firstIndex = items.size();
                        if (holder.header != null) {
                            holder.container.addView(holder.header, new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        }
                        first = false;
                        continue;
                    }
                    FrameLayout view = null;
                    // Only actions whose CB_LAYOUT_TB setting is 1, which is also the default when
                    // the setting is absent, get an icon here. The value 2 routes an action to the
                    // card panel instead.
                    if (ViewUtils2.getInt(action.settings, "CB_LAYOUT_TB", 1) == 1) {
                        view = action.createView(false, first, null);
                    }
                    // A null view is skipped, leaving both items and the container unchanged.
                    if (view != null) {
                        items.add(new Pair(action, view));
                        holder.container.addView(view, TabListHolder.iconSize, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
                // Example: two icons before the header and three after it give firstIndex 2 and
                // count 3.
                holder.count = items.size() - holder.firstIndex;
                holder.postLayout();
                // Icons start collapsed, because applyExpanded(false) calls refreshFilter(false)
                // on each action.
                holder.applyExpanded(false);
                break;
            }
            case 1: {
                LinkedList<?> entries = (LinkedList<?>) result;
                CardListPanel holder = (CardListPanel) target;
                // Clears the row and all six lists so that they stay in step with the rebuilt
                // cards.
                holder.container.removeAllViews();
                holder.tabBarViews.clear();
                holder.collapsedViews.clear();
                holder.expandedViews.clear();
                holder.tabBarItems.clear();
                holder.collapsedItems.clear();
                holder.expandedItems.clear();
                boolean first = true;
                for (Object entry : entries) {
                    PanelActionable action = (PanelActionable) entry;
                    if (action.isTabBar()) {
                        // The tab-bar entry becomes an empty 1 dp spacer with weight 1. In the
                        // horizontal row it takes up the leftover width, pushing the later cards
                        // to the far end.
                        holder.container.addView(new View(AppUtils.appContext), new LinearLayout.LayoutParams(
                                0, AppUtils.dpToPx(1), 1.0f));
                        first = false;
                        continue;
                    }
                    // A CB_LAYOUT_TB value of 2 puts the card in the tab-bar group. A CB_LAYOUT_FS
                    // value of 2, the default, makes it collapsed, and 1 makes it expanded. An
                    // action in none of these groups gets no card.
                    boolean addTabBar = ViewUtils2.getInt(action.settings,
                            "CB_LAYOUT_TB", 1) == 2;
                    boolean addCollapsed = ViewUtils2.getInt(action.settings,
                            "CB_LAYOUT_FS", 2) == 2;
                    boolean addExpanded = ViewUtils2.getInt(action.settings,
                            "CB_LAYOUT_FS", 2) == 1;
                    if (!addTabBar && !addCollapsed && !addExpanded) {
                        continue;
                    }
                    // Each card gets its own BackgroundTask of kind 12 built on this updater,
                    // which is passed to createView.
                    BackgroundTask task = new BackgroundTask(12, this);
                    FrameLayout view = action.createView(true, first, task);
                    if (view != null) {
                        final CardView card = new CardView(AppUtils.appContext, null);
                        card.setPreventCornerOverlap(false);
                        card.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                CardListPanel.cardSize, CardListPanel.cardSize);
                        // Margins sit on the sides and bottom only, matching the padding that
                        // layoutItems gives the row.
                        params.setMargins(CardListPanel.cardMargin, 0, CardListPanel.cardMargin, CardListPanel.cardMargin);
                        holder.container.addView(card, params);
                        if (addTabBar) {
                            holder.tabBarViews.add(card);
                            holder.tabBarItems.add(action);
                        }
                        if (addCollapsed) {
                            holder.collapsedViews.add(card);
                            holder.collapsedItems.add(action);
                        }
                        if (addExpanded) {
                            holder.expandedViews.add(card);
                            holder.expandedItems.add(action);
                        }
                        // Runs once per added card, so each new card is hidden or shown to match
                        // the panel's current mode.
                        holder.layoutItems(holder.expanded);
                    }
                }
                break;
            }
            case 2: {
                Drawable image = (Drawable) result;
                ((ImageView) ((ResultCallback) target).target).setImageDrawable(image);
                break;
            }
            case 3: {
                Bitmap image = (Bitmap) result;
                // A null bitmap leaves the view unchanged. Otherwise the bitmap scaled by
                // FileUtils.scaleBitmap with 16 is used, or the original if scaling returns null.
                // It is shown fully opaque without a color filter and cached under params.third
                // when that key is non-empty and params.first holds a cache.
                if (image != null) {
                    Bitmap scaled = FileUtils.scaleBitmap(image, 16);
                    if (scaled != null) {
                        image = scaled;
                    }
                    app.favicon.ResultCallback params = (app.favicon.ResultCallback) target;
                    FilteredImageView imageView = (FilteredImageView) params.second;
                    imageView.setImageBitmap(image);
                    imageView.setAlpha(1.0f);
                    imageView.clearColorFilter();
                    String key = (String) params.third;
                    if (!TextUtils.isEmpty(key)) {
                        LruCache cache = (LruCache) params.first;
                        if (cache != null) {
                            cache.put(key, image);
                        }
                    }
                }
                break;
            }
            case 4: {
                byte[] bitmapBytes = (byte[]) result;
                // Opens a new tab right after the selected one in the active group. It gets a
                // fresh id from FileUtils.newGuid and the URL and icon data of the IconEntry held
                // by the kind 5 updater that created this one, and is then selected.
                TabGroup group = TabManager.instance.activeGroup;
                String str = FileUtils.newGuid();
                IconEntry entry = (IconEntry) ((ViewUpdater) target).target;
                String url = entry.url;
                int index = entry.iconResId;
                String url2 = entry.iconUrl;
                boolean cache = entry.isCached;
                Bitmap bitmap = entry.icon;
                byte[] bitmapBytes2 = entry.iconBytes;
                Tab tab = new Tab(group.internalHost, group.selectedIndex + 1, str, url, index, url2, cache, bitmap, bitmapBytes2);
                tab.select();
                break;
            }
            case 5: {
                Bitmap bitmap = (Bitmap) result;
                IconEntry entry = (IconEntry) target;
                byte[] bitmapBytes = entry.iconBytes;
                MultiKindHolder holder;
                // If the entry has no icon bytes but has an id, the bytes are loaded on the
                // closed-tab store's executor. Otherwise the bytes at hand, possibly null, are
                // wrapped directly. Either way, a kind 4 updater wrapping this one receives the
                // result and reopens the tab.
                if (bitmapBytes == null && entry.id != null) {
                    ClosedTabDatabase storage = ClosedTabStore.instance;
                    holder = storage.executor.submit(new BitmapLoadCallable(storage, entry.id, entry, 1));
                } else {
                    holder = new MultiKindHolder(bitmapBytes);
                }
                holder.setWaiter(new ViewUpdater(4, this));
                break;
            }
            case 6: {
                ArrayList<ToggleState> items = (ArrayList<ToggleState>) result;
                // When states arrived, a section header and one ScriptItem per state are appended
                // to the list in params.extra. Any entries already in that list stay ahead of
                // them.
                if (!items.isEmpty()) {
                    ResultCallback params = (ResultCallback) target;
                    ((ArrayList<Object>) params.extra).add(new ScriptHeader(2131820887));
                    for (ToggleState state : items) {
                        ScriptItem item = new ScriptItem(state);
                        ((ArrayList<Object>) params.extra).add(item);
                    }
                }
                ScriptAdapter adapter = (ScriptAdapter) (((ResultCallback) target).target);
                // The adapter takes the whole extra list even when no states arrived.
                adapter.items = (ArrayList) ((ResultCallback) target).extra;
                adapter.notifyDataSetChanged();
                break;
            }
            case 7: {
                Bitmap image = (Bitmap) result;
                if (image != null) {
                    app.favicon.ResultCallback params = (app.favicon.ResultCallback) target;
                    TextView titleView = (TextView) params.first;
                    // The icon is applied only when there is no title view or its text still
                    // equals params.third, so a view whose title has changed since the request is
                    // left alone. Unlike kind 3, this branch neither changes alpha nor caches the
                    // bitmap.
                    if (titleView == null || TextUtils.equals(titleView.getText(), (String) params.third)) {
                        Bitmap scaled = FileUtils.scaleBitmap(image, 16);
                        ImageView imageView = (FilteredImageView) params.second;
                        if (scaled == null) {
                            imageView.setImageBitmap(image);
                        } else {
                            imageView.setImageBitmap(scaled);
                        }
                        imageView.clearColorFilter();
                    }
                }
                break;
            }
            case 8: {
                UserAgentRule[] items = (UserAgentRule[]) result;
                ArrayList<UserAgentRule> list = new ArrayList<>();
                MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                // The adapter's list is swapped in before filling, and the adapter is notified
                // once at the end.
                adapter.items = list;
                for (UserAgentRule item : items) {
                    // Rules that have a user agent are always kept. A rule without one is kept
                    // only if its app package is installed.
                    if (item.userAgent == null) {
                        try {
                            if (AppUtils.appContext.getPackageManager().getApplicationInfo(item.appPackage, 0) == null) {
                                // For a missing package, the rule's database row, if any, is
                                // deleted on the rule database executor, and rowId is cleared so
                                // that it is not deleted twice.
                                if (item.rowId != null) {
                                    ViewModeDatabase database = RuleDatabaseHolder.database;
                                    database.executor.execute(new DbDeleteTask(database, item.rowId, 4));
                                    item.rowId = null;
                                }
                                continue;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // the package is not installed
                            if (item.rowId != null) {
                                ViewModeDatabase database = RuleDatabaseHolder.database;
                                database.executor.execute(new DbDeleteTask(database, item.rowId, 4));
                                item.rowId = null;
                            }
                            continue;
                        }
                    }
                    adapter.items.add(item);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case 9: {
                String url = (String) result;
                // Loads the URL only when it is non-empty and the tab has a view frame; otherwise
                // nothing happens.
                if (!TextUtils.isEmpty(url)) {
                    WebViewFrame view = ((WebTab) target).view;
                    if (view != null) {
                        view.webView.loadUrl(url);
                    }
                }
                break;
            }
            case 10: {
                TabRecord params = (TabRecord) result;
                TabActionRunnable action = (TabActionRunnable) target;
                // Nothing is dispatched without a last recorded event and a record. The flags
                // decide which of URL and title are passed: 5 passes the URL second, 7 passes it
                // first, 8 passes the title and then the URL, 9 dispatches nothing, and any other
                // value passes neither.
                if (action.tabEvents.lastEvent != null && params != null) {
                    boolean state = Constants.defaultInstance.gesturesEnabled.getValue();
                    switch (params.flags) {
                        case 5: {
                            ActionableItem.dispatchLink(action.tabEvents, null, params.url, params.faviconUrl, state, action.tabEvents.lastEvent, params.flags);
                            break;
                        }
                        case 7: {
                            ActionableItem.dispatchLink(action.tabEvents, params.url, null, params.faviconUrl, state, action.tabEvents.lastEvent, params.flags);
                            break;
                        }
                        case 8: {
                            ActionableItem.dispatchLink(action.tabEvents, params.title, params.url, params.faviconUrl, state, action.tabEvents.lastEvent, params.flags);
                            break;
                        }
                        case 9:
                            break;
                        default: {
                            ActionableItem.dispatchLink(action.tabEvents, null, null, params.faviconUrl, state, action.tabEvents.lastEvent, params.flags);
                            break;
                        }
                    }
                }
                break;
            }
            case 11: {
                boolean state = (boolean) result;
                PanelController holder = (PanelController) target;
                // Reloads the adapter when the result is true or the controller is marked loaded,
                // but only if a panel exists; loaded is then reset to false.
                if (state || holder.loaded) {
                    if (holder.panel != null) {
                        holder.adapter.reload();
                        holder.loaded = false;
                    }
                }
                break;
            }
            case 12: {
                Pair holder = (Pair) result;
                TopSitesAdapter adapter = (TopSitesAdapter) target;
                adapter.loaded = false;
                // The result pairs the new item list with its Dict data, and both replace the
                // adapter's fields before it is notified.
                adapter.items = (ArrayList) holder.first;
                adapter.data = (Dict) holder.second;
                adapter.notifyDataSetChanged();
                break;
            }
            case 13: {
                ArrayList<?> items = (ArrayList<?>) result;
                ThumbnailSpinnerAdapter holder = (ThumbnailSpinnerAdapter) target;
                holder.items = (ArrayList<ToggleState>) items;
                // The adapter is set before setSelection so that the chosen index refers to the
                // new items.
                holder.spinner.setAdapter(holder);
                // select the entry whose id matches the stored one
                int index = 0;
                // An itemId of 0 skips the search. Example: a stored id of 42 matching the third
                // entry selects index 2, and no match leaves index 0, the first entry.
                if(holder.itemId != 0) {
                    for (int i = 0; i < holder.items.size(); i++) {
                        ToggleState action = (ToggleState) holder.items.get(i);
                        if (action.id.longValue() == holder.itemId) {
                            index = i;
                            break;
                        }
                    }
                }
                holder.spinner.setSelection(index);
                break;
            }
            default: {
                // Any kind not handled above treats result as text for the Button held in the
                // ActionRunnable's second field.
                String text = (String) result;
                ((Button) ((ActionRunnable) target).second).setText(text);
            }
            break;
        }
    }
}
