package com.seldetra.sleipnir.connect;

import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.tab.TabManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share targets that send the current page to the user's web apps through the Connect service. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void freshInstall() throws Exception {
        app.freshInstall();
        stubs.StubHosts.install();
    }

    @After
    public void forgetProcess() {
        app.forgetProcess();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return Robolectric.buildActivity(screen, send).setup().get();
    }

    /** What the Connect stand-in keeps for the feature. */
    private static String kept(String feature) throws Exception {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("stubs.port") + "/connect/" + feature);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readLaterSendsThePageToTheCheckedAppsOnly() throws Exception {
        started();
        String pageUrl = TabManager.instance.getActiveTab().model.url;
        ConnectLaterActivity screen = open(ConnectLaterActivity.class);
        LinearLayout apps = screen.findViewById(R.id.web_apps_layout);
        assertEquals(2, apps.getChildCount());

        ((CheckBox) apps.getChildAt(1)).setChecked(false);
        assertTrue(screen.findViewById(R.id.ok_button).isEnabled());
        ((CheckBox) apps.getChildAt(0)).setChecked(false);
        assertFalse(screen.findViewById(R.id.ok_button).isEnabled()); // no app left
        ((CheckBox) apps.getChildAt(0)).setChecked(true);

        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sent to Reading list", ShadowToast.getTextOfLatestToast());
        String later = kept("later");
        assertTrue(later, later.contains("Reading list") && later.contains(pageUrl) && !later.contains("Notebook"));
    }

    @Test
    public void shareCountsWhatIsLeftOfTheSmallestLimitLessTheLink() throws Exception {
        started();
        ConnectShareActivity screen = open(ConnectShareActivity.class);
        EditText text = screen.findViewById(R.id.text_edit);
        TextView count = screen.findViewById(R.id.count_text);
        ToggleButton link = screen.findViewById(R.id.link_toggle);

        text.setText("x".repeat(120));
        assertEquals("-3", count.getText().toString()); // 140 less 23 for the link
        assertFalse(screen.findViewById(R.id.ok_button).isEnabled());

        link.setChecked(false);
        assertEquals("20", count.getText().toString());
        assertTrue(screen.findViewById(R.id.ok_button).isEnabled());
        screen.findViewById(R.id.ok_button).performClick();
        waitFor(() -> kept("share").contains("xxxx"));
        assertFalse(kept("share").contains("\"url\""));
    }

    @Test
    public void saveNeedsATitleAndACaptureThenKeepsThePng() throws Exception {
        started();
        ConnectSaveActivity screen = open(ConnectSaveActivity.class);
        EditText title = screen.findViewById(R.id.title_edit);
        title.setText("");
        assertFalse(screen.findViewById(R.id.ok_button).isEnabled());
        title.setText("front page");
        // Robolectric's WebView has no size, so there is nothing to capture: the screen says so
        screen.findViewById(R.id.ok_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("WebView could not be captured", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(kept("save").contains("front page"));

        ConnectManager.getInstance().save("front page.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        assertTrue(kept("save").contains("front page.png") && kept("save").contains("\"image\":\"iVBORw==\""));
    }
}
