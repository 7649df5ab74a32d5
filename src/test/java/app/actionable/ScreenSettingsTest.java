/*
 * Checks how screen settings reach the windows of activities. The first test opens the brightness
 * editor over the custom button list, moves its slider, confirms, and then checks the window, the
 * stored settings and the next screen's window. The second test sets keep-screen-on and
 * orientation before any screen is open, then checks that a newly opened screen applies both.
 * setUp starts each test from a fresh install and tearDown forgets the process, so settings from
 * one test do not carry into the next.
 */
package app.actionable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.media.AppSettings;
import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSettingsTest {
    /**
     * A helper from the main screen tests, used here only for its fresh-install and forget-process
     * steps.
     */
    final MainActivityTest process = new MainActivityTest();

    @Before
    public void setUp() {
        process.freshInstall();
    }

    @After
    public void tearDown() {
        process.forgetProcess();
    }

    @Test
    public void theBrightnessEditorLightsTheWindowAndKeepsTheValueOnOk() throws Exception {
        SettingsActivity activity = CustomButtonEditorTest.openList().get();
        Bundle args = new Bundle();
        // The editor reads its factory and its action type from these argument keys; BRIGHTNESS
        // gives the editor that holds the brightness slider.
        args.putSerializable("KEY_INHERITOR", new ActionableFactory(0));
        args.putSerializable("KEY_TYPE", ActionableType.BRIGHTNESS);
        ActionableFragment editor = new ActionableFragment();
        editor.setArguments(args);
        editor.setTargetFragment(CustomButtonEditorTest.page(activity), 0);
        activity.showFragment(editor);
        // Runs the pending fragment transaction so that the editor's view exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) editor.getView().findViewById(R.id.brightness)).setProgress(30);
        // A progress of 30 gives a window brightness of 0.30: the slider is read as a percentage
        // and applied to the window at once, before anything is confirmed.
        assertEquals(0.30f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Clicking this view turns manual brightness on and stores 30, as the checks that follow
        // show.
        editor.getView().findViewById(2131296719).performClick();
        AppSettings stored = Constants.defaultInstance;
        assertTrue(stored.manualBrightness.getValue());
        assertEquals(30, (int) stored.brightness.getValue());
        // the next screen opens as bright
        assertEquals(0.30f, CustomButtonEditorTest.openList().get().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void keepScreenOnAndOrientationReachEveryScreenThatResumes() {
        // The action is performed on the type itself, with no screen open yet.
        ActionableType.KEEP_SCREEN_ON.perform();
        Constants.defaultInstance.orientation.setValue(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        SettingsActivity activity = CustomButtonEditorTest.openList().get();

        // Nothing is set on this activity directly, so both the flag and the orientation come from
        // settings that are applied as the screen opens.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
