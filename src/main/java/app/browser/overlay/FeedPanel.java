package app.browser.overlay;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.bookmark.AccountSyncTask;
import app.bookmark.DispatchClickListener;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.media.AppController;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.regex.Pattern;

/**
 * The title/URL panel that drops in under the toolbar: the page title and, when expanded, its URL,
 * with the bookmark, script, bookmarks/history and stop/reload buttons. It hides itself 2.5 s after
 * the last touch (hideTask); a drag down on the page expands it and a drag up collapses or hides
 * it (ContentsFrame). A tap on the texts opens the search screen with the page address, a long press
 * the page menu (adblock BackgroundTask 21).
 */
public final class FeedPanel {
    public static final AppController appHolder = AppController.INSTANCE;
    public static final AppController controller = AppController.INSTANCE;
    public static final AppController appController = AppController.INSTANCE;
    /** A page that carries another page's address in its query (redirect and cache pages); group 1 is that address. */
    public static final Pattern URL_PATTERN = Pattern.compile("[?&](?:url|u)=(https?://[^&#]+)");

    public final OverlayLayer owner;
    public final View rootView;
    public final View contentView;
    public final View titleView;
    public final TextView titleText;
    public final TextView urlText;
    public final View focusView;
    public final ImageView overlayView;
    public final FilteredImageView bookmarkButton;
    public final ImageView actionView;
    public final ImageView menuView;
    public final ImageView toggleView;
    public final View anchorView;
    public final View arrowView;
    public final View toolbar;
    public final DeferredAction hideTask = new DeferredAction(this, 1);

    public boolean compact;
    public boolean hideText;
    /** Set in display modes 3 and 4: the panel stays shown instead of hiding on its timer. */
    public boolean expandedMode;
    /** The URL line is shown. */
    public boolean expanded;
    public boolean dismissing;
    public boolean suspended;
    public boolean loading;
    public float lastY;

    public FeedPanel(OverlayLayer owner) {
        this.owner = owner;
        MainOverlayController host = owner.host;
        rootView = appController.inflateView(R.layout.feed_panel);
        contentView = rootView;
        titleView = rootView.findViewById(R.id.feed_panel_texts);
        titleText = (TextView) rootView.findViewById(R.id.panel_header_title);
        urlText = (TextView) rootView.findViewById(R.id.panel_header_subtitle);
        focusView = titleView;
        overlayView = (ImageView) rootView.findViewById(R.id.panel_header_icon);
        bookmarkButton = (FilteredImageView) rootView.findViewById(R.id.feed_panel_bookmark);
        actionView = (ImageView) rootView.findViewById(R.id.feed_panel_action);
        menuView = (ImageView) rootView.findViewById(R.id.feed_panel_menu);
        toggleView = (ImageView) rootView.findViewById(R.id.feed_panel_toggle);
        anchorView = toggleView;
        arrowView = null;
        toolbar = host.toolbarBar;

        // A tap on the texts edits the page's address in the search screen (appcache BackgroundTask 5).
        titleView.setOnClickListener(new DispatchClickListener(2, titleView));
        titleView.setOnLongClickListener(new MultiLongClickHandler(this, 0, rootView));
        overlayView.setOnLongClickListener(new LongClickHandler(this, 0));
        menuView.setOnClickListener(new ClickHandler(this, 0));
        menuView.setOnLongClickListener(new LongClickHandler(this, 1));
        actionView.setOnClickListener(new ClickHandler(this, 1));
        toggleView.setOnClickListener(new ClickHandler(this, 2));
        toggleView.setOnLongClickListener(new LongClickHandler(this, 2));

        rootView.setVisibility(View.GONE);
        host.container.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Hidden texts give the smallest header, the compact tab bar the middle one. */
    public final int headerHeight() {
        return AppUtils.getDimenPx(hideText ? R.dimen.tab_height_tiny : compact ? R.dimen.tab_height_small : R.dimen.tab_height_big);
    }

    /** Drag distance that expands the panel; half of it collapses it. */
    public final int getThreshold() {
        return headerHeight();
    }

    public final boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /** In the expanded modes the panel is not hidden; while the activity is paused it is not shown. */
    public final void setVisible(boolean visible) {
        if (visible == isVisible() || !visible && expandedMode || visible && suspended) {
            return;
        }
        rootView.startAnimation(AnimationUtils.loadAnimation(AppUtils.appContext, visible ? R.anim.fade_in_swift : R.anim.fade_out_swift));
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            expanded = false;
            applyState();
        }
    }

    /** Hides the panel at once, cancelling its timer; it stays dismissing until resetState. */
    public final void hide() {
        dismissing = true;
        ViewUtils2.removeCallbacks(hideTask);
        setVisible(false);
    }

    /** A drag down expands the panel, a drag up collapses it and then hides it. */
    public final void slide(boolean down) {
        if (down) {
            if (!expanded) {
                expanded = true;
                applyState();
            }
        } else if (expanded) {
            expanded = false;
            applyState();
        } else {
            hide();
        }
    }

    /** Shows or hides the URL line for the expanded flag. */
    public final void applyState() {
        urlText.setVisibility(expanded && !hideText ? View.VISIBLE : View.GONE);
    }

    /** Places the panel under the toolbar (at the top edge in fullscreen). */
    public final void layoutItems() {
        MainActivity activity = appController.mainActivity;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.topMargin = activity != null && activity.isFullscreen() ? 0 : toolbar.getHeight();
        rootView.setLayoutParams(params);
    }

    /** Applies the display mode: in the expanded modes the panel stays shown. */
    public final void updateUi() {
        layoutItems();
        applyState();
        if (expandedMode) {
            ViewUtils2.removeCallbacks(hideTask);
            setVisible(true);
        }
    }

    public final void clear() {
        titleText.setText("");
        urlText.setText("");
    }

    /** Shows the title, URL and loading state of the tab, if it is the current one. */
    public final void updateTab(Tab tab) {
        if (tab == null || !tab.isCurrent()) {
            return;
        }
        String title = tab.model.title;
        String url = tab.model.url;
        titleText.setText(TextUtils.isEmpty(title) ? url : title);
        urlText.setText(url);
        loading = tab.model.isLoading();
        toggleView.setImageResource(loading ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_rotate);
    }

    /** The current tab changed: its texts and its bookmark state. */
    public final void setTab(Tab tab) {
        updateTab(tab);
        invalidateMenu();
    }

    /** Reloads the bookmark button's state for the current tab (AccountSyncTask mode 1). */
    public final void invalidateMenu() {
        Tab tab = TabManager.instance == null ? null : TabManager.instance.getActiveTab();
        if (tab != null) {
            new AccountSyncTask(this, tab).execute(3);
        }
    }

    /** Re-reads the current tab and the layout, after a page or window change. */
    public final void refresh() {
        updateTab(TabManager.instance == null ? null : TabManager.instance.getActiveTab());
        layoutItems();
    }

    /** Shows the panel for the current tab again, as on resume. */
    public final void reset() {
        suspended = false;
        refresh();
        setVisible(true);
    }
}
