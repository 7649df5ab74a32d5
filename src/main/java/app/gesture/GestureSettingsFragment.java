/*
 * Gesture settings screen. onCreateView builds setting rows from the current application settings
 * and shows them in a styled ListView. Three choice rows pair an array of display labels with a
 * parallel array of stored keys. The remaining rows each carry a title, a description and the
 * current value. Taps go to an item click dispatcher bound to the same list view, and the adapter
 * renders the rows in the order they are added.
 */
package app.gesture;

import app.bookmark.ItemClickDispatcher;
import app.bookmark.MultiTypeAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.ArrayList;

import app.media.AppSettings;
import app.media.Constants;
import app.widget.ListViewStyler;

public class GestureSettingsFragment extends SettingsActivity.BaseSettingsFragment {
    public static final int INITIAL_VALUE = 0;

    @Override
    public final int getTitleResId() {
        // Resource id of the screen title.
        return R.string.title_gesture_settings;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList rows = new ArrayList<>();
        AppSettings appSettings = Constants.defaultInstance;
        // The label and key arrays are parallel: label i is shown for key i, so both must keep the
        // same length and order. This row offers three choices.
        rows.add(new ChoiceSettingRow(2131231085, R.string.edge_gesture,
                appSettings.edgeGestureEnabled, new int[] {R.string.gesture_touch_paging, R.string.gesture_forward_back, R.string.gesture_back_forward}, new String[] {"GESTURE_TOUCH_PAGING", "GESTURE_FORWARD_BACK", "GESTURE_BACK_FORWARD"},
                appSettings.edgeGestureAction));
        // The horizontal row has four choices and is the only one offering thumbing, so its label
        // and key arrays run one longer than the edge row's.
        rows.add(new ChoiceSettingRow(2131231082, R.string.horizontal_gesture,
                appSettings.horizontalGestureEnabled, new int[] {R.string.gesture_thumbing, R.string.gesture_touch_paging, R.string.gesture_forward_back, R.string.gesture_back_forward}, new String[] {"GESTURE_THUMBING", "GESTURE_TOUCH_PAGING", "GESTURE_FORWARD_BACK", "GESTURE_BACK_FORWARD"},
                appSettings.horizontalGestureAction));
        // The vertical row offers only the two navigation directions.
        rows.add(new ChoiceSettingRow(2131231088, R.string.vertical_gesture,
                appSettings.verticalGestureEnabled, new int[] {R.string.gesture_forward_back, R.string.gesture_back_forward}, new String[] {"GESTURE_FORWARD_BACK", "GESTURE_BACK_FORWARD"},
                appSettings.verticalGestureAction));
        // Plain rows bind a setting value and differ in their leading integer, which is distinct
        // for every row in this list.
        rows.add(new SettingRow(2131231081, R.string.gesture_follow_touch, R.string.gesture_follow_touch_description,
                appSettings.gestureFollowTouch));
        rows.add(new SettingRow(2131231080, R.string.gesture_auto_back, R.string.gesture_auto_back_description,
                appSettings.gestureAutoBack));
        rows.add(new SettingRow(2131231086, R.string.gesture_swipe_vertical, R.string.gesture_swipe_vertical_description,
                appSettings.gestureSwipeVertical));
        rows.add(new SettingRow(2131231083, R.string.gesture_swipe_vertical_invert, 2131821115,
                appSettings.gestureSwipeVerticalInvert));
        rows.add(new SettingRow(2131231077, R.string.gesture_emulate_button, R.string.gesture_emulate_button_description,
                appSettings.gestureEmulateButton));
        rows.add(new SettingRow(2131231079, R.string.gesture_emulate_swipe, R.string.gesture_emulate_swipe_description,
                appSettings.gestureEmulateSwipe));
        rows.add(new SettingRow(2131231087, R.string.long_press_cancel, R.string.long_press_cancel_description,
                appSettings.longPressCancel));
        rows.add(new SettingRow(2131231084, R.string.prevent_focus, R.string.prevent_focus_description,
                appSettings.preventFocus));
        rows.add(new SettingRow(2131231078, R.string.passthrough_nonscaled, 2131820918,
                appSettings.passthroughNonscaled));
        // The activity context creates the list view, so this runs only while the fragment is
        // attached.
        final Context context = getActivity();
        ListView gestureSettingListView = new ListView(context);
        ListViewStyler.style(gestureSettingListView);
        // The dispatcher receives the list view itself, so click handling can reach its adapter
        // rows.
        gestureSettingListView.setOnItemClickListener(new ItemClickDispatcher(5, gestureSettingListView));
        // Row order in the list above is the order shown on screen.
        gestureSettingListView.setAdapter(new MultiTypeAdapter(rows));
        return gestureSettingListView;
    }
}
