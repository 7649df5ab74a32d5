/*
 * Drives a real MainActivity from MainActivityTest by dispatching a stroke of touch events to its
 * contents frame, and checks that a down-then-left stroke adds one tab to the active group.
 * freshInstall and forgetProcess bracket each test, and waitFor is given the condition that the
 * tab count rose by one.
 */
package app.gesture;

import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.seldetra.sleipnir.browsing.ContentsFrame;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.tab.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureOnMainScreenTest {
    final MainActivityTest app = new MainActivityTest();

    @Before
    public void setUp() {
        app.freshInstall();
    }

    @After
    public void tearDown() {
        app.forgetProcess();
    }

    /** One finger on the page: down at the first point, through the others, up at the last. */
    static void stroke(ContentsFrame frame, float[][] points) throws Exception {
        // All events share down time 1000 and are 40 ms apart, the first at 1040.
        long t = 1000;
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(1000, t += 40, action, points[i][0], points[i][1], 0);
            frame.dispatchTouchEvent(ev);
            // Each event is recycled once dispatched.
            ev.recycle();
        }
    }

    @Test
    public void aDownThenLeftStrokeOpensANewTab() throws Exception {
        MainActivity main = started();
        TabManager manager = TabManager.instance;
        // The count before the stroke, so exactly one new tab is expected.
        int count = manager.activeGroup.tabs.size();

        // Down 450 from y 300 to 750, then left 300 to x 0; the repeated last point puts the up
        // event where the last move ended.
        stroke(main.uiController.contentsFrame, new float[][] {{300, 300}, {300, 450}, {300, 600}, {300, 750}, {150, 750}, {0, 750}, {0, 750}});

        waitFor(() -> manager.activeGroup.tabs.size() == count + 1);
    }
}
