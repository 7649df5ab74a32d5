/*
 * Drives the web-search activity when it is launched with a pickup text. setUp gives the shared
 * controller a main-thread handler and a built main activity, and it sets two settings. It then
 * launches the activity with the text and drains the main looper, so the consent dialog is up
 * before each test runs. Each test answers that dialog and reads the chips in the activity's
 * pickup container. The reads poll, because the chips arrive after the looper has run. chips
 * reuses the recursive text collector of the suggestions test.
 */
package app.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.http.AppUtils;
import app.media.AppController;
import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class PickupTest {
    WebSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        StubHosts.install();
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppController.INSTANCE.handler = new Handler(Looper.getMainLooper());
        // Built but never created, so code that reads the controller's main activity finds one;
        // the @After hook clears it again.
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        // Starting confirmSetting at false lets the accept test see it turn true. Starting
        // preferMobile at true lets the words test see the button turn it false.
        Constants.defaultInstance.confirmSetting.setValue(false);
        Constants.defaultInstance.preferMobile.setValue(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class)
                .putExtra("pickup_text", "The Tokyo tower and the Tokyo station");
        activity = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        // Runs the posted work, so the consent dialog exists when a test fetches the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetMainActivity() {
        // The first registered MainActivity is kept for the process; this one was never created.
        AppController.INSTANCE.mainActivity = null;
    }

    /**
     * The cast holds because texts returns the same list it was given, and here that list is an
     * ArrayList.
     */
    static ArrayList<String> chips(android.view.View view, ArrayList<String> into) {
        return (ArrayList<String>) SuggestionsTest.texts(view, into);
    }

    @Test
    public void decliningTheConsentFinishes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(Constants.defaultInstance.confirmSetting.getValue());
    }

    @Test
    public void acceptingShowsTheKeyphrasesOfTheTextAsChips() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constants.defaultInstance.confirmSetting.getValue());
        // Polls up to 100 times, 50 ms apart (about 5 s), and idles the looper each round so
        // results posted back are applied. It stops once the container has any child.
        for (int i = 0; i < 100 && activity.pickupSession.container.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<String> words = chips(activity.pickupSession.container, new ArrayList<>());
        // Keyphrases keep content words such as "Tokyo" and "tower" but drop "the"; the list text
        // is the failure message.
        assertTrue(words.toString(), words.contains("Tokyo") && words.contains("tower") && !words.contains("the"));
    }

    @Test
    public void theWordsButtonShowsTheTextCutIntoWordsAndIsRemembered() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The move-right button switches to the plain word cut, which keeps "the" as well.
        activity.findViewById(R.id.assistant_move_right).performClick();
        ArrayList<String> words = new ArrayList<>();
        for (int i = 0; i < 100 && !words.contains("station"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            words = chips(activity.pickupSession.container, new ArrayList<>());
        }
        assertTrue(words.toString(), words.contains("the") && words.contains("station"));
        // The choice is remembered by flipping preferMobile from the true that setUp gave it.
        assertFalse(Constants.defaultInstance.preferMobile.getValue());
    }
}
