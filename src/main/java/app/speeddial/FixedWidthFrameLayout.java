/*
 * FrameLayout that, when AppUtils.isTablet() is true, replaces the width measure spec with a 600
 * dp spec before measuring; otherwise the parent's spec is used unchanged.
 */
package app.speeddial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.http.AppUtils;

public final class FixedWidthFrameLayout extends FrameLayout {
    public FixedWidthFrameLayout(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        if (AppUtils.isTablet()) {
            i = View.MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(600), 1073741824);
        }
        super.onMeasure(i, i2);
    }
}
