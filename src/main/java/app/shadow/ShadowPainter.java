/*
 * Holds the paints, a path and gradient color and stop tables for drawing shadows. The edge and
 * corner paints start at the strongest and the fully transparent shadow color, while the fill and
 * border paints share one dithered FILL setup. The static arrays are shared by all instances, and
 * each colors array pairs with a stop array of the same length.
 */
package app.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter
{
    public static final int[] edgeColors = new int[3];
    public static final float[] edgeStops = new float[]{0.f, .5f, 1.f};
    public static final int[] cornerColors = new int[4];
    public static final float[] cornerStops = new float[]{0.f, 0.f, .5f, 1.f};
    
    public final Path cornerPath;
    public final Paint cornerPaint;
    public final Paint edgePaint;
    
    public final Paint fillPaint;
    public final Paint borderPaint;
    
    /**
     * Alpha out of 255 on black: 68 is about 27 percent, 20 about 8 percent, and 0 fully
     * transparent.
     */
    public int maxShadowAlpha = ColorUtils.setAlphaComponent(0xFF000000, 68);
    public int midShadowAlpha = ColorUtils.setAlphaComponent(0xFF000000, 20);
    public int minShadowAlpha = ColorUtils.setAlphaComponent(0xFF000000, 0);
    
    public ShadowPainter()
        {
            this.cornerPath = new Path();
            this.cornerPaint = new Paint();
            this.edgePaint = new Paint();
            
            this.edgePaint.setColor(this.maxShadowAlpha);
            this.cornerPaint.setColor(minShadowAlpha);
            
            // Flag value 4 is Paint.DITHER_FLAG.
            this.fillPaint = new Paint(4);
            this.fillPaint.setStyle(Paint.Style.FILL);
            // Copies the fill paint, so the border starts with the same flags and the FILL style.
            this.borderPaint = new Paint(this.fillPaint);
        }
}
