/*
 * Tests the gesture settings: rows bound to views made here, a handler picking up a gesture
 * enabled in settings, and the real settings pane. summary and toggle are fields so tests can read
 * the row's summary text and flip its switch. One test shows a PagerTouchHandler sees a newly
 * enabled gesture once EventBus.flushPending has run and its dispatcher has drained; the last
 * opens SettingsActivity on the gesture pane and works it through a list tap and a choice dialog.
 */
package app.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.events.EventBus;
import app.http.AppUtils;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.sync.SyncPassResult;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {
    Context context;
    TextView summary;
    MaterialSwitch toggle;

    @Before
    public void setUp() {
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        summary = new TextView(context);
        toggle = new MaterialSwitch(context);
    }

    void bind(SettingRow row) {
        // Only summary and toggle are kept; the other views given to bindView are new and never
        // checked.
        row.bindView(new FrameLayout(context), new ImageView(context), new TextView(context), summary, new View(context), toggle);
    }

    @Test
    public void aChoiceRowShowsTheStoredChoice() {
        AppSettings settings = Constants.defaultInstance;
        // The choice is stored before binding, so the summary shows it on bind.
        settings.verticalGestureAction.setValue("GESTURE_BACK_FORWARD");
        // Labels and stored values pair up by index, so GESTURE_BACK_FORWARD shows the second
        // label.
        bind(new ChoiceSettingRow(2131231088, R.string.vertical_gesture, settings.verticalGestureEnabled,
                new int[] {R.string.gesture_forward_back, R.string.gesture_back_forward},
                new String[] {"GESTURE_FORWARD_BACK", "GESTURE_BACK_FORWARD"}, settings.verticalGestureAction));

        assertEquals(context.getString(R.string.gesture_back_forward), summary.getText().toString());
    }

    @Test
    public void aSwitchRowWritesItsSetting() {
        AppSettings settings = Constants.defaultInstance;
        settings.gestureFollowTouch.setValue(true);
        bind(new SettingRow(2131231081, R.string.gesture_follow_touch, R.string.gesture_follow_touch_description, settings.gestureFollowTouch));

        // Unchecking the bound switch writes false to gestureFollowTouch straight away.
        toggle.setChecked(false);
        assertFalse(settings.gestureFollowTouch.getValue());
    }

    @Test
    public void aGestureSwitchedOnInSettingsIsRecognisedOnceTheSettingsAreLeft() {
        AppSettings settings = Constants.defaultInstance;
        PagerTouchHandler handler = new PagerTouchHandler(null);
        // Waiting on the dispatcher lets the handler fill pages before index 11 is read.
        handler.dispatcher.submit(Executors.callable(() -> { })).takeValue();
        // the 12th gesture: a vertical stroke, forward then back (the default choice)
        PagingGesture vertical = handler.pages.get(11);
        // It starts off, so a later true must come from the switch.
        assertFalse(vertical.enabled);

        bind(new ChoiceSettingRow(2131231088, R.string.vertical_gesture, settings.verticalGestureEnabled,
                new int[] {R.string.gesture_forward_back, R.string.gesture_back_forward},
                new String[] {"GESTURE_FORWARD_BACK", "GESTURE_BACK_FORWARD"}, settings.verticalGestureAction));
        toggle.setChecked(true);
        // Idling the main looper runs what the switch change posted before pending events are
        // flushed.
        shadowOf(Looper.getMainLooper()).idle();
        // as the settings page does when it is left
        EventBus.instance.flushPending();
        // An empty task on the dispatcher after the flush waits until the handler has dealt with
        // the event.
        handler.dispatcher.submit(Executors.callable(() -> { })).takeValue();

        assertTrue(vertical.enabled);
    }

    @Test
    public void aRowTappedOnTheSettingsPageFlipsItsSwitchAndAnActionIsChosenThere() {
        AppSettings settings = Constants.defaultInstance;
        settings.gestureFollowTouch.setValue(true);
        settings.edgeGestureAction.setValue("GESTURE_TOUCH_PAGING");
        // The settings page opens over a MainActivity that is built but never set up.
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("KEY_PANE", SyncPassResult.GESTURE);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The gesture pane's fragment view is itself the ListView of rows.
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG").getView();

        // Tapping row 3 flips its switch, so the setting made true above turns false.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // follow the touch
        assertFalse(settings.gestureFollowTouch.getValue());

        // A click on row 0's div_mask opens the action dialog rather than flipping the switch.
        list.getAdapter().getView(0, null, list).findViewById(R.id.div_mask).performClick(); // the edge gesture's action
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 2 stores GESTURE_BACK_FORWARD.
        choices.performItemClick(null, 2, 2);
        assertEquals("GESTURE_BACK_FORWARD", settings.edgeGestureAction.getValue());
    }
}
