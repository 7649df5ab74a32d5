/*
 * Feeds strokes point by point into GestureMoveTask and checks whether the only gesture on a
 * PagerTouchHandler becomes active. setUp waits for the handler's dispatcher to finish its own
 * setup, then replaces pages with a list holding just one enabled GestureAction of kind 7.
 */
package app.gesture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import app.http.AppUtils;

import com.seldetra.common.Point2F;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureMoveTaskTest {
    PagerTouchHandler handler;
    GestureAction gesture;

    @Before
    public void setUp() {
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        handler = new PagerTouchHandler(null);
        // the handler fills its own list on the dispatcher first
        handler.dispatcher.submit(Executors.callable(() -> { })).takeValue();
        // kind 7: down, then right, then up
        gesture = new GestureAction(null, 7);
        gesture.enabled = true;
        // pages is replaced only after the dispatcher has filled it, so the list checked is the
        // test's own.
        handler.pages = new ArrayList<>();
        handler.pages.add(gesture);
    }

    void stroke(float[][] points) {
        // Both rectangles are a 1080 by 1920 screen; each point is timed 50 ms after the one
        // before, the first at 50.
        Rect screen = new Rect(0, 0, 1080, 1920);
        long time = 0;
        for (float[] p : points) {
            new GestureMoveTask(handler, new Point2F(p[0], p[1]), time += 50, screen, screen).run();
        }
    }

    @Test
    public void aStrokeThroughAllItsRangesIsRecognised() {
        // Down 400 from (300,300), right 400 with a slight rise, then up 400: the three ranges of
        // kind 7.
        stroke(new float[][] {{300, 300}, {300, 500}, {300, 700}, {500, 690}, {700, 680}, {700, 480}, {700, 280}});
        assertTrue(gesture.active);
    }

    @Test
    public void aStrokeThatTurnsTheWrongWayIsNot() {
        // After going down, the stroke goes left to x -100, not right, so kind 7 must not match.
        stroke(new float[][] {{300, 300}, {300, 500}, {300, 700}, {100, 690}, {-100, 680}, {-100, 480}});
        assertFalse(gesture.active);
    }
}
