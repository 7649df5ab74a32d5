/*
 * For each of the share, later and save Connect screens, enables the first app offered for that
 * feature in the ConnectManager singleton, opens the screen, and keeps its first checkbox. The
 * screen is then destroyed and the app disabled. The destroyed screen must still hold that same
 * checkbox, while a newly opened screen shows it unchecked. The process is forgotten after the
 * test.
 */
package com.seldetra.sleipnir.connect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Connect screens' app lists, which follow the apps switched on or off on any of them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {

    @After
    public void tearDown() {
        new MainActivityTest().forgetProcess();
    }

    @Test
    public void aClosedScreensAppListNoLongerFollowsTheChoices() throws Exception {
        new MainActivityTest().freshInstall();
        MainActivityTest.started();
        ConnectManager manager = ConnectManager.getInstance();
        String[] features = {"share", "later", "save"};
        // The screens are paired with features by index, so the two arrays must stay in the same
        // order.
        Class<? extends Activity>[] screens = new Class[] {ConnectShareActivity.class, ConnectLaterActivity.class, ConnectSaveActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The first app that the manager offers for this feature.
            String app = manager.getApps(features[i]).get(0);
            manager.setEnabled(app, true);
            ActivityController<? extends Activity> closed = Robolectric.buildActivity(screens[i]).setup();
            LinearLayout apps = closed.get().findViewById(R.id.web_apps_layout);
            CheckBox box = (CheckBox) apps.getChildAt(0);
            closed.pause().stop().destroy();

            manager.setEnabled(app, false);
            // a list still following the manager would have been rebuilt with new boxes
            assertSame(features[i], box, apps.getChildAt(0));
            Activity open = Robolectric.buildActivity(screens[i]).setup().get();
            // A screen opened after the change reads the disabled state.
            assertFalse(((CheckBox) ((LinearLayout) open.findViewById(R.id.web_apps_layout)).getChildAt(0)).isChecked());
        }
    }
}
