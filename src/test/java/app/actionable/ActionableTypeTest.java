/*
 * Robolectric tests of panel buttons. A click on a button's view, and a long click on a SHARE
 * button that carries a brightness button as its alternative action, must each change
 * Constants.defaultInstance.manualBrightness. A chooser from ActionableFactory(2) must list
 * nothing in the PANEL group, while one from ActionableFactory(1) lists PANEL first. setUp gives
 * each test the application context and a main-looper handler before any view is made.
 */
package app.actionable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.main.listeners.OverlayHolder;
import app.media.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionableTypeTest {
    @Before
    public void setUp() {
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        // as the first activity does
        ViewUtils2.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Test
    public void aClickOnTheButtonPerformsItsAction() {
        // The value is read first, so the assert checks for a change whichever way it started.
        boolean before = Constants.defaultInstance.manualBrightness.getValue();
        PanelActionable button = new PanelActionable(ActionableType.BRIGHTNESS);
        FrameLayout view = button.createView(false, true, null);
        // the main screen's overlay holder, which a panel action gets to show its views
        GlobalState.state.listener = new OverlayHolder(null);

        view.performClick();
        // Idling the main looper runs whatever the click posted there before the assert reads the
        // value.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotEquals(before, Constants.defaultInstance.manualBrightness.getValue());
    }

    @Test
    public void aLongClickRunsTheAlternativeActionInstead() {
        boolean before = Constants.defaultInstance.manualBrightness.getValue();
        PanelActionable button = new PanelActionable(ActionableType.SHARE);
        // The SHARE button carries a brightness button's settings under AA_ALT_ACTION, which the
        // long click is expected to run.
        button.settings.put("AA_ALT_ACTION", new PanelBase(ActionableType.BRIGHTNESS).settings);
        FrameLayout view = button.createView(false, true, null);
        GlobalState.state.listener = new OverlayHolder(null);

        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotEquals(before, Constants.defaultInstance.manualBrightness.getValue());
    }

    @Test
    public void theChooserOffersNoPanelInsideAPanel() {
        GroupAdapter panelCells = new GroupAdapter(new ActionableFactory(2));
        GroupAdapter toolbar = new GroupAdapter(new ActionableFactory(1));
        // The PANEL group's index is its ordinal, so one index serves both adapters.
        int panelGroup = ActionableGroup.PANEL.ordinal();

        assertEquals(0, panelCells.getChildrenCount(panelGroup));
        assertSame(ActionableType.PANEL, toolbar.getChild(panelGroup, 0));
    }
}
