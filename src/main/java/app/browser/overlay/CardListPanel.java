/*
 * Holds a bottom-aligned row of custom-button cards inside the overlay host's frame and tracks
 * which cards belong to the tab-bar, collapsed and expanded groups. The constructor submits a load
 * task whose result goes to a ViewUpdater of kind 1, which fills the row and the lists and calls
 * layoutItems after each card. layoutItems hides every card and then reveals the groups for the
 * current mode. showItems fades in the hidden cards of one group and restarts refreshTask after
 * 1600 ms. Each view list is filled in step with its item list, so index i in both refers to the
 * same card.
 */
package app.browser.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldetra.sleipnir.R;

import java.util.ArrayList;

import app.actionable.CustomButtonStore;
import app.actionable.CustomButtonStoreHolder;
import app.actionable.PanelActionable;
import app.adblock.BackgroundTask;
import app.autofill.ActivityCheckTask;
import app.http.AppUtils;
import app.http.ResultCallback;
import app.http.ViewUtils2;

public final class CardListPanel {
    public View header;
    public final LinearLayout container;
    /**
     * Current mode, stored by layoutItems and reapplied by ViewUpdater after every card it adds.
     */
    public boolean expanded = false;
    /**
     * A card can sit in the tab-bar list and in one of the collapsed or expanded lists at once,
     * because the tab-bar and full-screen settings are tested separately.
     */
    public final ArrayList<View> tabBarViews = new ArrayList<>(), collapsedViews = new ArrayList<>(), expandedViews = new ArrayList<>();
    public final ArrayList<PanelActionable> tabBarItems = new ArrayList<>(), collapsedItems = new ArrayList<>(), expandedItems = new ArrayList<>();

    /**
     * Construct a panel that accomodates view containing custom buttons.
     * @param cardLayer overlay layer for containing the panel.
     */
    public CardListPanel(final OverlayLayer cardLayer) {
        super();
        container = new LinearLayout(AppUtils.appContext);
        FrameLayout parent = cardLayer.host.container;
        // Gravity.BOTTOM keeps the row pinned to the bottom of the host frame, with its height
        // wrapping the cards.
        parent.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (container != null) {
            CustomButtonStore store = CustomButtonStoreHolder.store;
            // The loaded button list is handed to a ViewUpdater of kind 1 bound to this panel,
            // which builds the cards.
            store.worker.submit(new ActivityCheckTask(2, store)).setWaiter(new ViewUpdater(1, this));
        }
    }

    /**
     * Passes each item of the list, in order, to callback.onResult and does nothing for an empty
     * list. A ToggleFlagAction, for example, calls refreshFilter on each item.
     */
    public static void forEachItem(final ArrayList<PanelActionable> items, final ResultCallback callback) {
        for (PanelActionable item : items) {
            callback.onResult(item);
        }
    }

    /**
     * Show all items belong to the collapsed view or the tab bar view.
     * @param expanded true to show the collapsed view items, false for the tab bar items.
     */
    public final void showItems(boolean expanded) {
        final Animation fadeInAnimation = CardListPanel.fadeInAnimation;
        boolean needRefresh = false;
        if (expanded) {
            for (View view : collapsedViews) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(fadeInAnimation);
                }
                // Set for every card in the group, whether it was already visible or not, so any
                // non-empty group restarts the timer and an empty group leaves a pending refresh
                // untouched.
                needRefresh = true;
            }
        } else {
            for (View view : tabBarViews) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(fadeInAnimation);
                }
                needRefresh = true;
            }
        }
        // rerun the refresh task after 1600 ms
        if (needRefresh) {
            BackgroundTask task = refreshTask;
            // Removing before posting keeps at most one pending run, so each call moves the
            // deadline to 1600 ms from now.
            ViewUtils2.removeCallbacks(task);
            ViewUtils2.postDelayed(task, 1600);
        }
    }

    /**
     * Show only items belonging to the specified view and adjust the view padding.
     * @param expand the value to set.
     */
    public final void layoutItems(boolean expand) {
        expanded = expand;
        final LinearLayout view = container;
        if (view == null) {
            return;
        }
        // Cancels any refresh still scheduled by showItems.
        ViewUtils2.removeCallbacks(refreshTask);
        // hide all items before testing the expand value.
        for (View item : tabBarViews) {
            item.setVisibility(View.GONE);
        }
        for (View item : collapsedViews) {
            item.setVisibility(View.GONE);
        }
        for (View item : expandedViews) {
            item.setVisibility(View.GONE);
        }
        // reveal items on the expanded view
        if (expanded) {
            for (View item : collapsedViews) {
                // In expanded mode the collapsed cards keep their space as INVISIBLE, so
                // showItems(true) can fade them in later. In collapsed mode every card stays GONE
                // until showItems(false) reveals the tab-bar cards.
                item.setVisibility(View.INVISIBLE);
            }
            for (View item : expandedViews) {
                item.setVisibility(View.VISIBLE);
            }
        }
        // Bottom padding leaves room for the tab strip only when collapsed. For example, with a 40
        // px tab height and a 4 px margin, collapsed gives 44 px and expanded gives 4 px.
        final int height = expand ? 0 : TabListHolder.pickIconSize();
        view.setPadding(cardMargin, 0, cardMargin, height + cardMargin);
    }

    public final BackgroundTask refreshTask = new BackgroundTask(11, this);

    /**
     * Card width and height, 48 dp converted to pixels once when the class loads.
     */
    public static final int cardSize = AppUtils.dpToPx(48);
    public static final int cardMargin = AppUtils.dpToPx(2);
    /**
     * These static fields are loaded during class initialization, so AppUtils.appContext must
     * already be set when the class is first used.
     */
    public static final Animation fadeInAnimation = AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.fade_in_swift);
    public static final Animation fadeOutAnimation = AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.fade_out_swift);
}
