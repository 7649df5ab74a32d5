/*
 * TextView that measures its own redraw rate. Draws are counted until 500 ms have passed since
 * lastSampleTime. That draw then stores frames per second, keeps the latest four rates, restarts
 * the window and posts a DialogDismissListener(10, this).
 */
package app.media;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import app.tasks.DialogDismissListener;

import java.util.LinkedList;

public final class FpsTextView extends TextView {
    static {
        // Makes sure AppController is initialized together with this class
        AppController instance = AppController.INSTANCE;
    }

    public long lastSampleTime = 0;
    public int frameCount = 0;
    public final LinkedList<Float> fpsSamples = new LinkedList<>();

    public FpsTextView(Context c) {
        super(c, null);
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);
        final long now = System.currentTimeMillis();
        final long start = lastSampleTime;
        if (now - start >= 500) {
            final long frames = frameCount;
            // For example, 30 frames over 600 ms gives 30 * 1000 / 600 = 50.0. The draw that
            // closes the window is not counted, and the first draw yields 0 because frameCount is
            // still 0.
            final float result = (float) (frames * 1000L) / (now - start);
            final LinkedList<Float> list = fpsSamples;
            list.offer(result);
            while (list.size() > 4) {
                list.remove();
            }
            lastSampleTime = now;
            frameCount = 0;
            post(new DialogDismissListener(10, this));
        } else {
            ++frameCount;
        }
    }
}
