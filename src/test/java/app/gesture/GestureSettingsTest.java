package app.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.events.EventBus;
import app.http.AppUtils;
import app.media.AppSettings;
import app.media.Constants;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.seldetra.sleipnir.R;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        row.bindView(new FrameLayout(context), new ImageView(context), new TextView(context), summary, new View(context), toggle);
    }

    @Test
    public void aChoiceRowShowsTheStoredChoice() {
        AppSettings settings = Constants.defaultInstance;
        settings.verticalGestureAction.setValue("GESTURE_BACK_FORWARD");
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

        toggle.setChecked(false);
        assertFalse(settings.gestureFollowTouch.getValue());
    }

    @Test
    public void aGestureSwitchedOnInSettingsIsRecognisedOnceTheSettingsAreLeft() {
        AppSettings settings = Constants.defaultInstance;
        PagerTouchHandler handler = new PagerTouchHandler(null);
        handler.dispatcher.submit(Executors.callable(() -> { })).takeValue();
        // the 12th gesture: a vertical stroke, forward then back (the default choice)
        PagingGesture vertical = handler.pages.get(11);
        assertFalse(vertical.enabled);

        bind(new ChoiceSettingRow(2131231088, R.string.vertical_gesture, settings.verticalGestureEnabled,
                new int[] {R.string.gesture_forward_back, R.string.gesture_back_forward},
                new String[] {"GESTURE_FORWARD_BACK", "GESTURE_BACK_FORWARD"}, settings.verticalGestureAction));
        toggle.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // as the settings page does when it is left
        EventBus.instance.flushPending();
        handler.dispatcher.submit(Executors.callable(() -> { })).takeValue();

        assertTrue(vertical.enabled);
    }
}
