/*
 * Footer row at the end of TopSitesAdapter, built once in the constructor according to kind. Kind
 * 1 shows an indeterminate progress bar. Any other kind shows a RaisedButton inside a
 * FixedWidthFrameLayout, and clicking it runs NavigationClickListener(6). bind does nothing, so
 * the content never changes after creation.
 */
package app.speeddial;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.http.AppUtils;
import app.http.ViewUtils2;
import com.seldetra.sleipnir.RaisedButton;
import app.pass.settings.NavigationClickListener;

public final class LoadingFooterHolder extends DefaultLinearHolder {
    public final int kind;

    private void ignoreCount(int i) {
    }

    private void ignoreIndex(int i) {
    }

    public LoadingFooterHolder(int i) {
        ProgressBar progressBar;
        this.kind = i;
        switch (i) {
            case 1:
                progressBar = new ProgressBar(AppUtils.appContext);
                progressBar.setIndeterminate(true);
                ViewGroup linearLayout = this.container;
                // Wrap-size progress bar, with margins 0, 4, 0 and 32 passed to
                // ViewUtils2.setMargins.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ViewUtils2.setMargins(layoutParams, 0, 4, 0, 32);
                linearLayout.addView(progressBar, layoutParams);
                return;
            default:
                // The frame caps the row at 600 dp on tablets; the button inside uses gravity
                // params 5 and margins 16, 4, 16 and 16.
                ViewGroup fixedWidthFrameLayout = new FixedWidthFrameLayout(AppUtils.appContext);
                this.container.addView(fixedWidthFrameLayout, ViewUtils2.wrapParams());
                RaisedButton addSiteButton = new RaisedButton(AppUtils.appContext);
                addSiteButton.getTextView().setText(2131820833);
                addSiteButton.setPreventCornerOverlap(false);
                addSiteButton.setOnClickListener(new NavigationClickListener(6));
                FrameLayout.LayoutParams gravityParams = ViewUtils2.createLayoutParams(5);
                ViewUtils2.setMargins(gravityParams, 16, 4, 16, 16);
                fixedWidthFrameLayout.addView(addSiteButton, gravityParams);
                return;
        }
    }

    @Override
    public final void bind(int i) {
        switch (this.kind) {
        }
    }
}
