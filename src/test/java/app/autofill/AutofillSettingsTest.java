/*
 * Exercises the autofill settings pages against a started main screen. The first test saves an
 * entry through the store's executor and opens the entry list. It edits the value in the entry
 * editor and saves, checks the fill script built from the new value, and then deletes the entry
 * from the editor's menu. The second test starts form capture from the settings page, answers the
 * capture script through a JavaScript prompt as the page would, and saves the form from the editor
 * that this opens. Every read and change of store state goes through tasks on the store's
 * executor.
 */
package app.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;

import app.http.AppUtils;
import app.json.Dict;
import app.json.DictArray;
import app.sync.SyncPassResult;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import scheme.SchemeHandler;

/** The autofill settings page: entries edited and deleted, a page's form captured for filling. */
@RunWith(RobolectricTestRunner.class)
public class AutofillSettingsTest {

    /**
     * Idles the main looper first so that any pending fragment change has run before the current
     * page is looked up by its tag.
     */
    private static Object page(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    @Test
    public void anEntryIsEditedSavedAndDeletedFromTheSettingsPage() throws Exception {
        new MainActivityTest().freshInstall();
        MainActivityTest.started();
        AutofillStore store = AutofillStoreHolder.instance;
        // Blocks until the store's own queued work is done.
        store.executor.submit(() -> null).takeValue();
        Dict field = new Dict();
        field.putString("type", "text");
        field.putString("name", "user");
        field.putString("action", "");
        field.putString("value", "alice");
        DictArray fields = new DictArray();
        fields.add(field);
        store.executor.execute(new UpdateRunnable(store, null, new UrlEntry("https", "example.com", "login*", fields), null, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("KEY_PANE", SyncPassResult.AUTOFILL);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AutofillSettingsFragment list = (AutofillSettingsFragment) page(activity);
        ListView entries = list.getView().findViewById(R.id.autofill_entry_list);
        // The list is filled asynchronously, so the test polls until the single entry appears.
        MainActivityTest.waitFor(() -> entries.getAdapter().getCount() == 1);
        // Clicking the row opens that entry's editor in the same activity.
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);

        UrlEntryFragment editor = (UrlEntryFragment) page(activity);
        EditText value = editor.getView().findViewById(R.id.edit_auto_complete_entry_value);
        assertEquals("alice", value.getText().toString());
        value.setText("bob");
        shadowOf(activity).clickMenuItem(R.id.item_post_url_entry);
        // Saving goes back to the list, checked by identity against the first page.
        MainActivityTest.waitFor(() -> page(activity) == list);
        // Queued on the executor after the save, so the script is built from the edited value.
        String fill = (String) store.executor.submit(new BackgroundTask(store, 1, "https://example.com/login")).takeValue();
        assertTrue(fill.contains("e.value='bob';"));

        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        // Only idles the looper, so the editor is showing before its menu item is clicked.
        page(activity);
        shadowOf(activity).clickMenuItem(R.id.item_delete_url_entry);
        MainActivityTest.waitFor(() -> page(activity) == list && entries.getAdapter().getCount() == 0);
        // The entry count is read on the executor, like every other store access here.
        assertEquals(0, store.executor.submit(() -> store.entries.size()).takeValue());
    }

    @Test
    public void theActivePagesFormIsCapturedAndSavedForFilling() throws Exception {
        new MainActivityTest().freshInstall();
        MainActivity main = MainActivityTest.started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        WebView web = tab.view.webView;

        // the autofill page's "capture" item goes back to the page and runs the capture script there
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("KEY_PANE", SyncPassResult.AUTOFILL);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // This menu item finishes the settings activity and leads the main screen to load the
        // capture script in the active tab.
        shadowOf(settings.get()).clickMenuItem(R.id.item_download_script_repo);
        assertTrue(settings.get().isFinishing());
        // Takes the finished settings activity through the rest of its lifecycle.
        settings.pause().stop().destroy();
        // The capture script reaches the web view as a loaded URL whose text includes a lookup of
        // INPUT elements.
        MainActivityTest.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("getElementsByTagName('INPUT')"));
        String capture = shadowOf(web).getLastLoadedUrl();

        // the page answers with its inputs as the script's prompt does: the editor opens with them
        String hash = capture.substring(capture.indexOf("'hash':'") + 8).split("'")[0];
        // A kind 2 message carrying the same hash and one text input with the value carol, placed
        // after the scheme handler's URL prefix so that onJsPrompt takes it as the script's
        // answer.
        String message = SchemeHandler.urlPrefix + "{\"kind\":2,\"hash\":\"" + hash
                + "\",\"entries\":[{\"type\":\"text\",\"name\":\"user\",\"action\":\"\",\"value\":\"carol\",\"checked\":false}]}";
        shadowOf(web).getWebChromeClient().onJsPrompt(web, tab.url, message, "", new JsPromptResult(result -> { }));
        // Discards any other started activity until one with the json extra appears, which is the
        // entry editor.
        MainActivityTest.waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next != null && !next.hasExtra("json")) {
                shadowOf(main).getNextStartedActivity();
            }
            return next != null && next.hasExtra("json");
        });
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The intent opens the settings activity on the autofill editor pane.
        assertEquals(SyncPassResult.AUTOFILL_CONFIG, edit.getSerializableExtra("KEY_PANE"));
        SettingsActivity editor = Robolectric.buildActivity(SettingsActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText value = editor.findViewById(R.id.edit_auto_complete_entry_value);
        assertEquals("carol", value.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.item_post_url_entry);
        AutofillStore store = AutofillStoreHolder.instance;
        // Saving from the editor stores exactly one entry.
        assertEquals(1, store.executor.submit(() -> store.entries.size()).takeValue());

        // the page loading again gets the fill script of the saved form
        String fill = (String) store.executor.submit(new BackgroundTask(store, 1, tab.url)).takeValue();
        assertTrue(fill.contains("e.value='carol';"));
    }
}
