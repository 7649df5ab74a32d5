/*
 * Builds and coordinates the overlay UI around the browser's ContentsFrame. The constructor looks
 * up the toolbar bar and the frame in the container, gives every helper except the tab list its
 * own OverlayLayer pointing back here, and then calls refreshLayout(true). Through host, those
 * layers share this controller's container, toolbarBar, loadingImage and overlayView. An
 * OverlayTask registered on the EventBus later calls refreshLayout(false). The mode field, 1 to 4,
 * decides whether the tab list shows and whether the feed panel is expanded. updateVisibility does
 * nothing until settings.mainActivity is set.
 */
package app.browser.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.autofill.ActivityCheckTask;
import app.actionable.CustomButtonStore;
import app.actionable.CustomButtonStoreHolder;
import app.actionable.PanelActionable;
import app.events.EventBus;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.feed.FeedTask;
import app.gesture.PagerTouchHandler;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.media.FpsTextView;
import app.speeddial.PanelController;
import androidx.core.util.Pair;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.browsing.ContentsFrame;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.TabStripView;

import java.util.ArrayList;

public final class MainOverlayController {
	/**
	 * Shared AppController. AnimationEndListener posts through it, and updateVisibility reads
	 * mainActivity from it.
	 */
	public static final AppController settings = AppController.INSTANCE;
	public final FrameLayout container;
	public final LinearLayout toolbarBar;
	public final ContentsFrame contentsFrame;
	public final PanelController toolbarPanel;
	public final FeedPanel panel;
	public final TabListHolder spinnerHolder;
	public final ProgressIndicator progressHolder;
	public final AutoHideView toolbarHolder;
	public final CardListPanel menuHolder;

	/**
	 * Display mode from 1 to 4, starting at 1. Modes 1 and 2 show the tab list when not
	 * fullscreen; modes 3 and 4 put the feed panel in expanded mode.
	 */
	public int mode = 1;
	/**
	 * Centered loading image created by OverlayLayer.setImage and cleared by hideOverlay. It is
	 * null while no image is shown.
	 */
	public ImageView loadingImage;
	/**
	 * Removed from the container and set to null by ToolbarState.hideSpinner.
	 */
	public View overlayView;
	public View progressView;
	public ImageView badgeImage;
	public View hintView;

	public MainOverlayController(FrameLayout container) {
		this.container = container;
		toolbarBar = (LinearLayout) container.findViewById(2131296386);
		contentsFrame = (ContentsFrame) container.findViewById(2131296437);
		OverlayLayer thumbLayer = new OverlayLayer(this);
		OverlayLayer edgeSwipeLayer = new OverlayLayer(this);
		OverlayLayer swipeGestureLayer = new OverlayLayer(this);
		OverlayLayer touchLayer = new OverlayLayer(this);
		// The four ContentsFrame helpers each get a separate OverlayLayer, yet all of them reach
		// this same controller through host.
		contentsFrame.thumbController = thumbLayer;
		contentsFrame.edgeSwipe = new OverlayState(edgeSwipeLayer);
		contentsFrame.swipeGesture = new ToolbarState(swipeGestureLayer);
		contentsFrame.touchDispatcher = new PagerTouchHandler(touchLayer);
		toolbarPanel = new PanelController(new OverlayLayer(this), container.findViewById(2131296271), container.findViewById(2131296274));
		panel = new FeedPanel(new OverlayLayer(this));
		spinnerHolder = new TabListHolder((LinearLayout) container.findViewById(2131296375));
		progressHolder = new ProgressIndicator(new OverlayLayer(this));
		toolbarHolder = new AutoHideView(new OverlayLayer(this));
		menuHolder = new CardListPanel(new OverlayLayer(this));
		// Called only after every helper exists, because it reads spinnerHolder, menuHolder,
		// toolbarPanel and panel. Passing true skips the relayout and the tab recolouring pass.
		refreshLayout(true);
		EventBus listenerList = EventBus.instance;
		OverlayTask task = new OverlayTask(this, 0);
		// When the bus runs its listeners, OverlayTask kind 0 calls refreshLayout(false).
		listenerList.listeners.add(task);
		AppController controller = settings;
		// isDebug is computed once and then cached. matches() needs the whole version name to end
		// in "debug", in any case, optionally followed by whitespace. For example, "x-DEBUG "
		// matches and "debug-x" does not.
		if (controller.isDebug == null) {
			controller.isDebug = AppUtils.getVersionName().matches("(?i)^.*debug\\s*");
		}
		if (controller.isDebug) {
			// Debug builds add an FPS counter in orange text at the top right, 52 dp down and 10
			// dp in from the right edge.
			FpsTextView fpsView = new FpsTextView(AppUtils.appContext);
			fpsView.setTextColor(0xffff8800);
			ViewGroup.MarginLayoutParams lp = ViewUtils2.createLayoutParams(Gravity.RIGHT);
			lp.setMargins(0, AppUtils.dpToPx(52), AppUtils.dpToPx(10), 0);
			container.addView(fpsView, lp);
		}
	}

	/**
	 * Reapplies size and appearance settings across the overlay. The constructor passes true;
	 * OverlayTask passes false.
	 */
	public final void refreshLayout(boolean init) {
		TabListHolder spinner = spinnerHolder;
		View layout = spinner.container;
		// The tab strip's height follows TabListHolder.pickIconSize().
		layout.getLayoutParams().height = TabListHolder.pickIconSize();
		if (!init) {
			layout.requestLayout();
			// Re-inflates each existing tab view with its group's colour. Tabs that have no view
			// yet are skipped, and so are all before initTabUi has made the tab manager.
			if (TabManager.instance != null) for (Object item : TabManager.instance.activeGroup.tabs) {
				TabStripView tabView = ((Tab) item).tabView;
				if (tabView != null) {
					int color = ((TabGroup) tabView.controller.tabHost.owner).getColor();
					tabView.views.applyLayout(color);
				}
			}
		}
		AppController storeController = CustomButtonStore.backgroundScheduler;
		CustomButtonStore store = CustomButtonStoreHolder.store;
		// Each submit sends its own ActivityCheckTask to the store's worker. When it finishes,
		// ViewUpdater 0 updates the tab list, and ViewUpdater 1 updates the card list only if that
		// list already has a container.
		store.worker.submit(new ActivityCheckTask(2, store)).setWaiter(new ViewUpdater(0, spinner));
		CardListPanel menu = menuHolder;
		if (menu.container != null) {
			store.worker.submit(new ActivityCheckTask(2, store)).setWaiter(new ViewUpdater(1, menu));
		}
		PanelController toolbar = toolbarPanel;
		View view = toolbar.panel;
		// Reapplies the toolbar panel's current visibility. A missing panel view counts as hidden.
		toolbar.setPanelVisible(view != null && view.getVisibility() == View.VISIBLE);
		FeedPanel panel2 = this.panel;
		AppSettings appSettings = Constants.defaultInstance;
		// hideText hides the menu, title and toggle views and two content views, and it chooses
		// between two icon resources.
		panel2.compact = appSettings.compactTabBar.getValue();
		panel2.hideText = appSettings.hideTitles.getValue();
		panel2.menuView.setVisibility(panel2.hideText ? View.GONE : View.VISIBLE);
		panel2.titleView.setVisibility(panel2.hideText ? View.GONE : View.VISIBLE);
		panel2.toggleView.setVisibility(panel2.hideText ? View.GONE : View.VISIBLE);
		View content = panel2.contentView;
		content.findViewById(2131296987).setVisibility(panel2.hideText ? View.GONE : View.VISIBLE);
		content.findViewById(2131296844).setVisibility(panel2.hideText ? View.GONE : View.VISIBLE);
		ImageView view4 = (ImageView) content.findViewById(2131296657);
		view4.setImageResource(panel2.hideText ? 2131231040 : 2131231041);
		View v = content.findViewById(2131296940);
		// The header height is set after the two flags are copied, then the header is laid out
		// again.
		v.getLayoutParams().height = panel2.headerHeight();
		v.requestLayout();
		// The panel UI is rebuilt from the new flags, then the tab list's visibility is recomputed
		// for the current mode.
		panel2.updateUi();
		updateVisibility();
	}

	/**
	 * Reloads the icons of tab-list items that still have a view holder, then of the items in the
	 * three card lists, so icons that show a state (such as the bookmark button) follow it.
	 */
	public final void releaseViews() {
		// Items whose actionable has no view holder are skipped.
		for (Pair p : (ArrayList<Pair>) spinnerHolder.items) {
			PanelActionable action = (PanelActionable) p.first;
			Pair holder = action.viewHolder;
			if (holder != null) {
				FilteredImageView image = (FilteredImageView) holder.second;
				action.type.updateIcon(action.settings, false, image);
			}
		}
		CardListPanel menu = menuHolder;
		// A single ToggleFlagAction(true) is shared by all three card lists.
		ToggleFlagAction itemAction = new ToggleFlagAction(true);
		CardListPanel.forEachItem(menu.tabBarItems, itemAction);
		CardListPanel.forEachItem(menu.collapsedItems, itemAction);
		CardListPanel.forEachItem(menu.expandedItems, itemAction);
	}

	/**
	 * Resets the feed panel, restarts its 2500 ms hide timer and clears dismissing, so later
	 * DeferredAction kind 2 runs restart the timer again. It then refreshes the toolbar panel and
	 * reloads icons.
	 */
	public final void resetState() {
		FeedPanel feedPanel = this.panel;
		feedPanel.reset();
		DeferredAction hideTask = feedPanel.hideTask;
		ViewUtils2.removeCallbacks(hideTask);
		ViewUtils2.postDelayed(hideTask, 2500L);
		feedPanel.dismissing = false;
		PanelController toolbar = toolbarPanel;
		// Without a panel view there is nothing to refresh. Otherwise FeedTask kind 1 runs on the
		// feed manager's network queue, and ViewUpdater 11 applies its result to the toolbar.
		if (toolbar.panel != null) {
			AppController handler = FeedManager.handler;
			FeedManager manager = FeedManagerHolder.instance;
			ViewUpdater updater = new ViewUpdater(11, toolbar);
			manager.netQueue.submit(new FeedTask(manager, 1)).setWaiter(updater);
		}
		releaseViews();
	}

    /**
     * Returns false if the mode is unchanged and true after a switch. For example, going from 1 to
     * 3 sets expandedMode to true and, once mainActivity is set, hides the tab list. Any value
     * outside 1 to 4 throws NullPointerException through throw null, with the state left
     * unchanged.
     */
    public final boolean setMode(int mode) {
        if (this.mode == mode) {
            return false;
        } else if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            this.mode = mode;
            FeedPanel feedPanel = this.panel;
            boolean expandedMode = this.mode == 3 || this.mode == 4;
            feedPanel.expandedMode = expandedMode;
            feedPanel.updateUi();
            updateVisibility();
            return true;
        } else {
            throw null;
        }
    }

	public final void updateVisibility() {
		MainActivity activity = settings.mainActivity;
		// Before the main activity is set, nothing changes.
		if (activity == null) {
			return;
		}
		int i = 1;
		int i2 = mode;
		// i is 1 to show the tab list and 0 to hide it. For example, mode 2 in fullscreen gives 0,
		// and mode 4 gives 0 in any case.
		if ((i2 != 1 && i2 != 2) || activity.isFullscreen()) {
			i = 0;
		}
		TabListHolder spinner = spinnerHolder;
		spinner.getClass();
		spinner.container.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
		if (i != 0) {
			// The list is laid out again only when it is shown.
			spinner.postLayout();
		}
		// The auto-hide toolbar view is hidden whenever it exists, whatever the mode.
		View hideable = toolbarHolder.view;
		if (hideable != null) {
			hideable.setVisibility(View.GONE);
		}
	}
}
