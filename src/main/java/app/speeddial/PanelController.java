/*
 * Shows and hides the top-sites panel inside the overlay host's contents frame, together with two
 * companion views, root and toggle. The panel is built lazily on the first setPanelVisible(true).
 * It is inflated and given a vertical RecyclerView backed by a TopSitesAdapter that starts loading
 * at once. It is also wired to an up and a down scroll button, whose visibility
 * ScrollVisibilityListener drives through animateVisibility. Later calls only toggle visibility,
 * so the adapter and list survive hiding. The constructor also registers a listener with
 * DalvaTraHolder.dalvaTra.
 */
package app.speeddial;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.overlay.MainOverlayController;
import app.browser.overlay.OverlayLayer;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppController;
import app.media.Constants;
import app.pass.settings.NavigationClickListener;
import app.tasks.DialogDismissListener;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;

import java.util.regex.Pattern;

public final class PanelController {
    public static final AppController appController = AppController.INSTANCE;
    public TopSitesAdapter adapter;
    public boolean loaded = false;
    public final OverlayLayer owner;
    public View panel;
    public final View root;
    public final View toggle;

    public PanelController(OverlayLayer overlayLayer, View view, View view2) {
        this.owner = overlayLayer;
        this.root = view;
        this.toggle = view2;
        // Two views inside root run NavigationClickListener actions 4 and 5 when clicked.
        view.findViewById(2131296277).setOnClickListener(new NavigationClickListener(4));
        view.findViewById(2131296270).setOnClickListener(new NavigationClickListener(5));
        AppController sitesController = DalvaTraManager.ui;
        DalvaTraManager dalvaTraManager = DalvaTraHolder.dalvaTra;
        dalvaTraManager.listeners.add(new DialogDismissListener(13, this));
    }

    /**
     * z chooses the side: true slides from above with a negative offset, false from below. z2 is
     * the target shown state, and nothing happens when the view already matches it. Example with a
     * dimension of 48 px and z true: showing animates from -48 to 0, and hiding from 0 to -48,
     * each over 200 ms. The view is made visible before a show animation starts, and set to GONE
     * right after a hide animation starts.
     */
    public static void animateVisibility(View view, boolean z, boolean z2) {
        if (z2 != (view.getVisibility() == View.VISIBLE)) {
            int px = (z ? -1 : 1) * AppUtils.getDimenPx(2131165265);
            int i = z2 ? px : 0;
            if (z2) {
                px = 0;
            }
            Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float) i, (float) px);
            translateAnimation.setDuration(200);
            translateAnimation.setInterpolator(z2 ? new AccelerateInterpolator() : new DecelerateInterpolator());
            if (z2) {
                view.setVisibility(View.VISIBLE);
            }
            view.startAnimation(translateAnimation);
            if (!z2) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public final void setPanelVisible(boolean z) {
        int i = 0;
        if (z) {
            if (this.panel == null) {
                this.loaded = false;
                OverlayLayer overlayLayer = this.owner;
                if (this.panel != null) {
                    this.panel.getVisibility();
                    overlayLayer.host.contentsFrame.removeView(this.panel);
                    this.panel = null;
                }
                overlayLayer.getClass();
                AppController hostController = MainOverlayController.settings;
                MainOverlayController host = overlayLayer.host;
                // Inflated against contentsFrame for its layout params without being attached,
                // then added explicitly at full size.
                this.panel = hostController.inflateViewWithParent(2131492892, host.contentsFrame);
                host.contentsFrame.addView(this.panel, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RecyclerView recyclerView = (RecyclerView) this.panel.findViewById(2131296276);
                Pattern pattern = AppUtils.versionSuffixPattern;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppUtils.appContext, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                boolean darkMode;
                // The dark flag can be true only when FileUtils.isAtLeastQ() is true: the masked
                // uiMode bits must equal 32 and the theme mode must not be 1. It becomes the
                // adapter's compact flag.
                if (FileUtils.isAtLeastQ()) {
                    int nightMode = Constants.defaultInstance.getThemeMode();
                    darkMode = (AppUtils.appContext.getResources().getConfiguration().uiMode & 0x30) == 32 && nightMode != 1;
                } else {
                    darkMode = false;
                }
                TopSitesAdapter topSitesAdapter = new TopSitesAdapter(overlayLayer, darkMode);
                this.adapter = topSitesAdapter;
                // reload runs before the adapter is attached, so the list first appears in its
                // loading state with an empty item list.
                topSitesAdapter.reload();
                recyclerView.setAdapter(this.adapter);
                View findViewById = this.panel.findViewById(2131296971);
                View findViewById2 = this.panel.findViewById(2131296945);
                // The first button scrolls back to the top, and the second to position 1; see
                // ScrollButtonListener.
                findViewById.setOnClickListener(new ScrollButtonListener(recyclerView, 0));
                findViewById2.setOnClickListener(new ScrollButtonListener(recyclerView, 1));
                ScrollVisibilityListener scrollVisibilityListener = new ScrollVisibilityListener(findViewById, findViewById2, linearLayoutManager);
                // In legacy mode, existing scroll listeners are cleared before this one is added,
                // so a single listener stays registered; otherwise the older setter replaces
                // whatever was set through it.
                if (FileUtils.isLegacyMode()) {
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(scrollVisibilityListener);
                } else {
                    recyclerView.setOnScrollListener(scrollVisibilityListener);
                }
            }
            this.panel.setVisibility(View.VISIBLE);
            // root and toggle get visibility 0 when the showPanelButtons preference is on,
            // otherwise 8.
            if (!Constants.defaultInstance.showPanelButtons.getValue()) {
                i = 8;
            }
            this.root.setVisibility(i);
            this.toggle.setVisibility(i);
            return;
        }
        // Hiding before the panel was ever built does nothing, and a built panel is kept for the
        // next show.
        if (this.panel != null) {
            this.panel.setVisibility(View.GONE);
            this.root.setVisibility(View.GONE);
            this.toggle.setVisibility(View.GONE);
        }
    }
}
