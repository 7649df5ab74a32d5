/*
 * CardView that, when AppUtils.isTablet() is true, replaces the width measure spec with a 568 dp
 * spec before measuring; otherwise the parent's spec is used unchanged.
 */
package app.speeddial;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.http.AppUtils;

public final class FixedWidthCardView extends CardView {
    public FixedWidthCardView(Context context) {
        super(context, null);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        if (AppUtils.isTablet()) {
            i = View.MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(568), 1073741824);
        }
        super.onMeasure(i, i2);
    }
}
