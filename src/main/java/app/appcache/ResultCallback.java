/*
 * Hands one asynchronous result to the object captured at construction; kind chooses both how the
 * value is cast and what is done with it. Several kinds copy a newly generated row id back onto an
 * entity. Others reload icons, remove a bookmark from its parent, confirm a JavaScript prompt,
 * fill an edit form or close a proxy editor. Kind 7 chains into kind 6: it submits an icon save
 * and waits on a new ResultCallback whose target is this callback, so kind 6 reaches the history
 * item through two target links. The default kind runs an action and then refreshes every stateful
 * panel of the same type.
 */
package app.appcache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.seldetra.sleipnir.FilteredImageView;

import app.actionable.ActionableType;
import app.actionable.ConfigurableItem;
import app.actionable.CustomButtonStore;
import app.actionable.PanelActionable;
import app.actionable.PanelBase;
import app.adblock.MultiKindHolder;
import app.bookmark.BookmarkItem;
import app.bookmark.DispatchClickListener;
import app.bookmark.FolderItem;
import app.bookmark.GroupItem;
import app.bookmark.ListItem;
import app.browser.overlay.CardListPanel;
import app.browser.overlay.MainOverlayController;
import app.async.ViewProxy;
import app.util.CachedValue;
import app.favicon.DatabaseHolder;
import app.favicon.HistoryDatabase;
import app.favicon.HistoryItem2;
import app.favicon.IconRequest;
import app.history.HistoryEntry;
import app.main.listeners.OverlayHolder;
import app.media.AppController;
import app.search.SearchEntry;
import app.settings.ProxyEditFragment;
import app.settings.RuleListFragment;
import app.settings.SortListener;
import app.settings.UserAgentRule;
import androidx.core.util.Pair;
import userscript.ToggleState;

import java.util.ArrayList;
import java.util.LinkedList;

public final class ResultCallback extends app.http.ResultCallback {
    /**
     * Fixed at construction; value and target must have the types that the matching case casts to,
     * or a ClassCastException follows.
     */
    public final int kind;

    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(java.lang.Object value) {
        switch (this.kind) {
            case 0: {
                Uri target = (Uri) value;
                ((BackupManager) this.target).showCategoryPicker(target);
                break;
            }
            case 1: {
                BookmarkItem parent = (BookmarkItem) value;
                BookmarkItem child = (BookmarkItem) this.target;
                // A null parent, or a parent being deleted, is left alone. The parent is saved
                // only when the child id was really in the list, so a repeated call does not save
                // again.
                if (parent != null) {
                    boolean locked = parent.deleting;
                    if (!locked) {
                        LinkedList children = parent.children;
                        if (children != null) {
                            boolean removed = children.remove(child.id);
                            if (removed) {
                                parent.saveAsync(false);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                FilteredImageView view = (FilteredImageView) value;
                GroupItem item = (GroupItem) this.target;
                item.loadIcon(view, null);
                break;
            }
            case 3: {
                FilteredImageView view = (FilteredImageView) value;
                FolderItem item = (FolderItem) this.target;
                item.loadIcon(view, null);
                break;
            }
            case 4: {
                PanelActionable panel = (PanelActionable) value;
                // Only stateful panels of exactly the captured type are refreshed; the default
                // branch uses this case as a visitor over menu items.
                if (panel.type.isStateful()) {
                    ActionableType target = (ActionableType) this.target;
                    if (panel.type == target) {
                        panel.refreshFilter(true);
                    }
                }
                break;
            }
            case 5: {
                Drawable dr = (Drawable) value;
                ViewProxy holder = (ViewProxy) this.target;
                // holder.second is replaced under the holder's lock, and flushPending runs after
                // the lock is released.
                synchronized (holder) {
                    holder.second = new CachedValue(dr);
                }
                holder.flushPending();
                break;
            }
            case 6: {
                Long id = (Long) value;
                ((HistoryItem2) ((ResultCallback) this.target).target).id = id;
                break;
            }
            case 7: {
                Bitmap bm = (Bitmap) value;
                HistoryDatabase db = DatabaseHolder.database;
                HistoryItem2 item = (HistoryItem2) this.target;
                Long id = item.id;
                String title = item.title;
                Long last = item.closedTime;
                Long first = item.visitTime;
                Integer count = item.visitCount;
                IconRequest saver = new IconRequest(db, bm, item.url, id, title, item.visited, last, first, count, item);
                // The chained kind-6 callback gets this callback as target, so the id produced by
                // the save is written back onto the same item.
                db.iconLoader.submit(saver).setWaiter(new ResultCallback(6, this));
                break;
            }
            case 8: {
                Long id = (Long) value;
                ((ToggleState) this.target).id = id;
                break;
            }
            case 9: {
                Long id = (Long) value;
                ((HistoryEntry) this.target).id = id;
                break;
            }
            case 10: {
                Boolean changed = (Boolean) value;
                ProxyEditFragment frag = (ProxyEditFragment) this.target;
                // The editor is popped whatever the outcome; changed only decides whether the rule
                // list is also reset to sort order 0.
                frag.getParentFragmentManager().popBackStack();
                if (changed) {
                    if (frag.getTargetFragment() instanceof SortListener) {
                        // Assumes that a target fragment implementing SortListener is a
                        // RuleListFragment; the cast would fail for any other implementor.
                        RuleListFragment rules = (RuleListFragment) (SortListener) frag.getTargetFragment();
                        rules.sortAdapter.setSortOrder(0);
                    }
                }
                break;
            }
            case 11: {
                Long id = (Long) value;
                ((UserAgentRule) this.target).rowId = id;
                break;
            }
            case 12: {
                Long id = (Long) value;
                ((SearchEntry) this.target).id = id;
                break;
            }
            case 13: {
                ArrayList<ListItem> items = (ArrayList<ListItem>) value;
                // A null or empty list delivers null; otherwise only the first item is passed on
                // and the rest are ignored.
                ListItem first = null;
                if (items != null) {
                    int size = items.size();
                    if (size != 0) {
                        first = items.get(0);
                    }
                }
                MultiKindHolder tr = (MultiKindHolder) this.target;
                tr.deliverValue(first);
                break;
            }
            case 14: {
                String text = (String) value;
                // Reads the target field; confirm answers the page's pending JavaScript prompt
                // with the text.
                JsPromptResult prompt = (JsPromptResult) target;
                prompt.confirm(text);
                break;
            }
            case 15: {
                BookmarkItem item = (ListItem) value;
                DispatchClickListener listener = (DispatchClickListener) this.target;
                ConfigurableItem config = (ConfigurableItem) listener.owner;
                // The bookmark's guid is kept in the form's holder so the form remembers which
                // bookmark was picked, and its title and URL fill the primary and secondary
                // fields.
                String guid = item.guid;
                config.holder = guid;
                String title = item.getTitle();
                ((EditText) config.primary).setText(title);
                String url = item.url;
                ConfigurableItem form = (ConfigurableItem) listener.owner;
                ((EditText) form.secondary).setText(url);
                break;
            }
            default: {
                OverlayHolder overlay = (OverlayHolder) value;
                PanelBase holder = (PanelBase) this.target;
                ActionableType type = holder.type;

                // The action runs first, then dependent panels are refreshed, and onShown runs
                // last in every case.
                type.perform(holder.settings, overlay);
                if (type.isStateful()) {
                    AppController ctx = CustomButtonStore.backgroundScheduler;
                    MainOverlayController controller = CustomButtonStore.backgroundScheduler.mainActivity.uiController;
                    // Without a UI controller the refresh is skipped, but onShown still runs.
                    if (controller != null) {
                        CardListPanel menu = controller.menuHolder;
                        // One kind-4 callback is reused as the visitor for all three menu lists.
                        ResultCallback callback = new ResultCallback(4, type);
                        CardListPanel.forEachItem(menu.tabBarItems, callback);
                        CardListPanel.forEachItem(menu.collapsedItems, callback);
                        CardListPanel.forEachItem(menu.expandedItems, callback);
                        ArrayList<Pair> holders = controller.spinnerHolder.items;
                        // Spinner entries keep the panel in pair.first and get the same
                        // stateful-type check as kind 4, done inline.
                        for (Pair pair : holders) {
                            PanelActionable panel = (PanelActionable) pair.first;
                            if (panel.type.isStateful()) {
                                ActionableType t = panel.type;
                                if (t == type) {
                                    panel.refreshFilter(true);
                                }
                            }
                        }
                    }
                }
                holder.onShown();
                break;
            }
        }
    }
}
