/*
 * Builds one tab's views in code: a padded root frame holding either an icon-and-title row or a
 * close button, chosen by the landscape layout setting, plus overlays for loading, badges and a
 * divider. getWidth and getLayoutParams size the root from settings and dimension resources.
 * applyLayout re-attaches the children whenever layout or color changes. Overlay views are created
 * on first use and kept, so later show calls only re-add them and hide calls only detach them.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.media.AppSettings;
import app.media.Constants;

public final class TabView {

    /**
     * Horizontal padding on each side of root; getWidth adds it twice to the scaled width.
     */
    public static final int padding = AppUtils.dpToPx(2);

    public final FrameLayout root;

    public final LinearLayout contentLayout;

    public final FilteredImageView iconView;

    public final TextView titleView;

    public final ImageView closeView;

    /**
     * Stays null until setLoading first shows it; updateColors returns early until then.
     */
    public FrameLayout loadingView;

    public FilteredImageView loadingIcon;

    public ImageView badgeView;

    public View dividerView;

    public ProgressBar progressBar;

    public TabView(int color) {

        this.root = new FrameLayout(AppUtils.appContext);
        this.root.setPadding(padding, 0, padding, 0);

        this.contentLayout = new LinearLayout(AppUtils.appContext);
        this.contentLayout.setGravity(Gravity.CENTER);
        LinearLayout linearLayout = this.contentLayout;
        linearLayout.setPadding(AppUtils.dpToPx(6), AppUtils.dpToPx(8), AppUtils.dpToPx(6), AppUtils.dpToPx(8));

        this.iconView = new FilteredImageView(AppUtils.appContext);
        this.contentLayout.addView(this.iconView, AppUtils.dpToPx(16), AppUtils.dpToPx(16));

        this.titleView = new TextView(AppUtils.appContext);
        TextView title = this.titleView;
        title.setTextColor(AppUtils.getColor(R.color.tab_text));
        title = this.titleView;
        title.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        title = this.titleView;
        title.setSingleLine();
        title = this.titleView;
        title.setEllipsize(null);
        title = this.titleView;
        title.setFadingEdgeLength(AppUtils.dpToPx(4));
        title = this.titleView;
        title.setHorizontalFadingEdgeEnabled(true);
        title = this.titleView;
        title.setTextSize(11.0F);
        this.contentLayout.addView(this.titleView);

        this.closeView = new ImageView(AppUtils.appContext);
        this.closeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Drawable x = AppUtils.tintDrawable(R.drawable.x, R.color.tab_icon);
        this.closeView.setImageDrawable(x);
        this.closeView.setBackgroundResource(R.color.tab_close_background);

        this.applyLayout(color);
    }

    public static int getWidth() {

        // Example: a 120 px base width at 150 percent gives 180, plus twice the padding. The int
        // cast truncates, so 125 px at 33 percent gives 41.
        AppSettings settings = Constants.defaultInstance;

        boolean dualLayout = settings.landscapeLayout.getValue();
        int defaultWidth;
        if (dualLayout) {

            defaultWidth = R.dimen.tab_layout_landscape_width;
        } else {

            defaultWidth = R.dimen.tab_layout_normal_width;
        }

        int scalePercentage = settings.tabWidthPercent.getValue();
        float width = scalePercentage / 100.0f;
        int tabSize = AppUtils.getDimenPx(defaultWidth);
        int css = (int)(tabSize * width);

        return padding * 2 + css;
    }

    public final void applyLayout(int color) {

        AppSettings settings = Constants.defaultInstance;
        boolean landscapeLayout = settings.landscapeLayout.getValue();

        FrameLayout root = this.root;
        LinearLayout content = this.contentLayout;
        // Both children are removed first, so repeated calls never attach either one twice.
        root.removeView(content);

        ImageView closeView = this.closeView;
        root.removeView(closeView);

        if (landscapeLayout) {

            AppSettings settings2 = Constants.defaultInstance;
            boolean verticalLayout = settings2.verticalTabs.getValue();

            // The row is vertical unless vertical tabs are on. The title's weight goes to the
            // matching axis: full width with a 4 dp left gap beside the icon, or full height under
            // it.
            boolean verticalScroll = false;
            if (!verticalLayout) {

                verticalScroll = true;
            }

            content.setOrientation(verticalScroll ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layout = null;
            if (verticalLayout) {

                layout = new LinearLayout.LayoutParams(0, -2, 1.0F);
            } else {

                layout = new LinearLayout.LayoutParams(-2, 0, 1.0F);
            }

            layout.leftMargin = 0;
            if (verticalLayout) {

                layout.leftMargin = AppUtils.dpToPx(4);
            }

            titleView.setLayoutParams(layout);
            // Inserted at index 0 so overlays added later draw above it; outside landscape only
            // the close view is attached, not the icon and title row.
            root.addView(content, 0, ViewUtils2.defaultParams());
        } else {

            root.addView(closeView, 0, ViewUtils2.defaultParams());
        }

        root.setLayoutParams(getLayoutParams());

        // Loading colors follow the new layout; this does nothing if no loading view exists yet.
        updateColors(color, landscapeLayout);
    }

    public static LinearLayout.LayoutParams getLayoutParams() {

        int defaultHeight;

        AppSettings settings = Constants.defaultInstance;
        boolean landscapeLayout = settings.landscapeLayout.getValue();
        boolean verticalTabs = settings.verticalTabs.getValue();

        int width = getWidth();
        int height = 0;
        // The vertical-tabs height takes priority over the landscape one, and applies even when
        // landscape layout is off.
        if (verticalTabs) {

            defaultHeight = R.dimen.tab_layout_vertical_height;
        } else if (landscapeLayout) {

            defaultHeight = R.dimen.tab_layout_landscape_height;
        } else {

            defaultHeight = R.dimen.tab_layout_normal_height;
        }

        height = AppUtils.getDimenPx(defaultHeight);

        return new LinearLayout.LayoutParams(width, height);
    }

    public final void removeFrom(LinearLayout target, boolean showAnimation, int paddingValue) {

        FrameLayout targetLayout = this.root;

        // When animated, the root shrinks horizontally to nothing about its top center over 201
        // ms, and over 151 ms it moves down by its own height while offset sideways by
        // paddingValue pixels. The view is removed from target in either case, right after the
        // animation starts.
        if (showAnimation) {

            AnimationSet animationSet = new AnimationSet(false);

            float fromXDelta = 1.0F;
            float toXDelta = 0.0F;
            float fromYDelta = 1.0F;
            float toYDelta = 1.0F;

            int pivotXType = 1;
            float pivotXValue = 0.5F;
            int pivotYType = 1;
            float pivotYFloat = 0.0F;

            Animation animation = new ScaleAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, pivotXType, pivotXValue, pivotYType, pivotYFloat);
            Interpolator interpolator = new AccelerateDecelerateInterpolator();
            animation.setInterpolator(interpolator);
            animation.setDuration(201L);
            animationSet.addAnimation(animation);

            toXDelta = (float) paddingValue;
            fromXDelta = toXDelta;
            toYDelta = 0.0F;

            // Type 0 is absolute pixels and 1 is relative to the view's own size, so X stays at
            // paddingValue throughout while Y goes from 0 to one full height.
            animation = new TranslateAnimation(0, fromXDelta, 0, toXDelta, 1, toYDelta, 1, 1.0F);
            interpolator = new AccelerateInterpolator();
            animation.setInterpolator(interpolator);
            animation.setDuration(151L);
            animationSet.addAnimation(animation);

            targetLayout.startAnimation(animationSet);
        }

        target.removeView(targetLayout);
    }

    public final void setIcon(Bitmap bitmap, boolean showPlaceholder) {

        FilteredImageView iconView = this.iconView;
        if (iconView == null) {

            return;
        }

        View contentLayout = this.contentLayout;
        // The placeholder clears the image. Otherwise the row background takes the bitmap's
        // dominant color, and a null bitmap shows the default icon tinted with the tab icon color.
        if (showPlaceholder) {

            iconView.setImageResource(0);
            contentLayout.setBackgroundColor(-1);
        } else {

            int color = FileUtils.dominantColor(bitmap);
            contentLayout.setBackgroundColor(color);

            if (bitmap == null) {

                iconView.setImageResource(R.drawable.tab_default_icon_drawable);
                iconView.setDefaultColorFilter(R.color.tab_icon);
            } else {

                iconView.setImageBitmap(bitmap);
                iconView.clearColorFilter();
            }
        }
    }

    public final void setLoading(int color, boolean show) {

        FrameLayout root = this.root;

        int index;

        if (show) {

            // Built on the first show only: a bottom-aligned icon plus a centered mascot pushed 24
            // dp down.
            if (this.loadingView == null) {

                this.loadingView = new FrameLayout(AppUtils.appContext);

                this.loadingIcon = new FilteredImageView(AppUtils.appContext);
                this.loadingIcon.setScaleType(ImageView.ScaleType.CENTER);

                index = Gravity.BOTTOM;
                this.loadingView.addView(this.loadingIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, index));

                FilteredImageView filteredImageView = new FilteredImageView(AppUtils.appContext);
                filteredImageView.setImageResource(R.drawable.tab_mascot);
                filteredImageView.setDefaultColorFilter(R.color.tab_sleipnir_mascot_filter_on);
                filteredImageView.setScaleType(ImageView.ScaleType.CENTER);
                filteredImageView.setPadding(0, AppUtils.dpToPx(24), 0, 0);

                this.loadingView.addView(filteredImageView, ViewUtils2.createLayoutParams(Gravity.CENTER));
            } else if (this.loadingView.getParent() != null) {

                // Already showing, so nothing is added or animated again.
                return;
            }

            AppSettings settings = Constants.defaultInstance;
            boolean horizontalLayout = settings.landscapeLayout.getValue();
            updateColors(color, horizontalLayout);

            FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // Index -1 appends it last, drawing it above the tab content.
            root.addView(this.loadingView, -1, loadingParams);

            this.loadingView.startAnimation(createSlideAnimation(true));
        } else {

            if (this.loadingView != null) {

                // Slides downward out of view while being detached.
                this.loadingView.startAnimation(createSlideAnimation(false));
                root.removeView(this.loadingView);
            }
        }
    }

    public final void setBadge(boolean error, boolean download) {

        FrameLayout root = this.root;

        if (error || download) {

            if (this.badgeView == null) {

                this.badgeView = new ImageView(AppUtils.appContext);
                this.badgeView.setScaleType(ImageView.ScaleType.CENTER);
            }

            // Both flags together pick the combined drawable; a single flag picks its own
            // drawable.
            if (error && download) {

                this.badgeView.setImageResource(R.drawable.tab_badge_error_download);
            } else {

                int resource;
                if (error) {

                    resource = R.drawable.tab_badge_error;
                } else {

                    resource = R.drawable.tab_badge_download;
                }

                this.badgeView.setImageResource(resource);
            }

            if (this.badgeView.getParent() != null) {

                // Already attached, so only the image changes.
                return;
            }

            int gravity = Gravity.TOP | Gravity.RIGHT;
            FrameLayout.LayoutParams badgeParams = ViewUtils2.createLayoutParams(gravity);
            // Index 1 places the badge right after the first child.
            root.addView(this.badgeView, 1, badgeParams);
        } else if (this.badgeView != null) {

            root.removeView(this.badgeView);
        }
    }

    public final void setDivider(boolean visible) {

        FrameLayout root = this.root;

        if (visible) {

            // Created once; a second show while attached returns early, and hiding only detaches
            // it.
            if (this.dividerView == null) {

                this.dividerView = new View(AppUtils.appContext);
                this.dividerView.setBackgroundColor(855638016);
            } else if (this.dividerView.getParent() != null) {

                return;
            }

            root.addView(this.dividerView, -1, ViewUtils2.defaultParams());
        } else if (this.dividerView != null) {

            root.removeView(this.dividerView);
        }
    }

    public final void updateColors(int color, boolean horizontalLayout) {

        if (this.loadingView == null) {

            return;
        }

        int resource;

        // The background and icon each have a horizontal variant, and the icon is tinted with
        // color.
        resource = horizontalLayout ? R.drawable.tab_loading_indicator_horizontal : R.drawable.tab_loading_indicator;
        this.loadingView.setBackgroundResource(resource);

        resource = horizontalLayout ? R.drawable.sni_sleipnir_icon_horizontal : R.drawable.sni_sleipnir_icon;
        this.loadingIcon.setImageResource(resource);

        this.loadingIcon.setDefaultColorFilter(color);
    }

    public static TranslateAnimation createSlideAnimation(boolean slideDown) {

        // slideDown true moves from one own height below to the resting place, false from rest to
        // one height below; X never changes.
        TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, slideDown ? 1.0F : 0.0F, 1, slideDown ? 0.0F : 1.0F);
        animation.setDuration(151L);
        animation.setInterpolator(new DecelerateInterpolator());

        return animation;
    }
}
