/*
 * Shows that values written straight into AlertDialogBuilder.params reach the dialog from show():
 * a message next to a title set by setTitle, and a list of items whose click goes to
 * params.itemListener. Each builder wraps a freshly set-up Robolectric activity in
 * R.style.AppTheme, since appcompat dialogs need an AppCompat theme.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldetra.sleipnir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {
    private AlertDialogBuilder newBuilder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AlertDialogBuilder(new ContextThemeWrapper(activity, R.style.AppTheme));
    }

    @Test
    public void messageSetInParamsIsShownAndUnsetTitleKeepsTheBuildersOwn() {
        AlertDialogBuilder builder = newBuilder();
        builder.setTitle("Error");
        // The message goes into params with no setter, and the title set by setTitle must survive
        // show().
        builder.params.message = "Sync failed";

        AlertDialog dialog = builder.show();

        assertTrue(dialog.isShowing());
        assertEquals("Sync failed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void itemsSetInParamsFillTheListAndAClickReachesTheListener() {
        AlertDialogBuilder builder = newBuilder();
        final int[] clicked = {-1};
        builder.params.items = new CharSequence[] {"Copyright", "License A", "License B"};
        // The listener stores which, the clicked position.
        builder.params.itemListener = (d, which) -> clicked[0] = which;

        AlertDialog dialog = builder.show();
        ListView list = dialog.getListView();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("License A", list.getAdapter().getItem(1).toString());
        // Clicking position 2 with id 2 must reach the listener as which 2.
        list.performItemClick(null, 2, 2);
        assertEquals(2, clicked[0]);
    }
}
