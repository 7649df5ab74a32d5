/*
 * Callback that draws a shadow into bounds using the given radius and paint.
 */
package app.cardview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface ShadowRenderer
{
    void drawShadow(Canvas canvas, RectF bounds, float radius, Paint paint);
}
