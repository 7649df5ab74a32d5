/*
 * Tests the search history database directly. Searches go in through searchAsync, and reads go
 * through run, which submits a SuggestionQueryTask to the database's own executor and blocks on
 * takeValue. The tests rely on that executor finishing work in submission order, so a read sees
 * earlier searches that nobody awaited. The cases cover repeat counting, the limit, order and
 * literal matching of the prefix lookup, trimming when the database is opened again, and clearing.
 */
package app.search;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import app.http.AppUtils;
import app.media.Constants;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        Locale.setDefault(Locale.US);
        // With the default engine cleared, the first test expects searchAsync to return the mobile
        // search URL.
        Constants.defaultInstance.defaultEngineSetting.setValue(null);
    }

    /**
     * Blocks until task has run on the database's executor, which also waits out every write
     * queued before it.
     */
    static Object run(SearchHistoryDatabase history, Callable task) {
        return history.executor.submit(task).takeValue();
    }

    @Test
    public void aSearchIsRecordedOnceAndFoundByItsPrefix() {
        SearchHistoryDatabase history = new SearchHistoryDatabase();
        // Awaited, so the row exists before the repeat search below.
        assertEquals("https://www.google.com/m?q=kyoto+station", history.searchAsync("kyoto station", false).takeValue());
        // The repeat is not a new row; it raises the count of the same query to 2.
        history.searchAsync("kyoto station", false);
        history.searchAsync("tokyo", false);
        SearchEntry[] found = (SearchEntry[]) run(history, new SuggestionQueryTask(history, "kyo"));
        assertEquals(1, found.length);
        assertEquals("kyoto station", found[0].query);
        assertEquals(Integer.valueOf(2), found[0].count);
    }

    @Test
    public void thePrefixLookupGivesTheNewest20AndTakesWildcardsLiterally() throws Exception {
        SearchHistoryDatabase history = new SearchHistoryDatabase();
        for (int i = 0; i < 25; i++) {
            history.searchAsync("a" + i, false).takeValue();
            // The 2 ms pause keeps the insert times apart, so the newest-first order is fixed.
            Thread.sleep(2);
        }
        history.searchAsync("a*b", false);
        SearchEntry[] found = (SearchEntry[]) run(history, new SuggestionQueryTask(history, "a"));
        assertEquals(20, found.length);
        // "a*b" was added last, so it comes first, followed by "a24". The star is matched as a
        // plain character, so the prefix "a*" finds only that one row.
        assertEquals("a*b", found[0].query);
        assertEquals("a24", found[1].query);
        assertEquals(1, ((SearchEntry[]) run(history, new SuggestionQueryTask(history, "a*"))).length);
    }

    @Test
    public void openingTrimsTheHistoryTo256Rows() {
        SearchHistoryDatabase history = new SearchHistoryDatabase();
        for (int i = 0; i < 300; i++) {
            history.searchAsync("word" + i, false);
        }
        // This empty task returns only after the 300 queued searches are written, so reopening
        // sees all of them.
        run(history, () -> null);
        SearchHistoryDatabase reopened = new SearchHistoryDatabase();
        // A second instance opened on the same data trims the elements table to 256 rows. The
        // count runs on that instance's own executor.
        assertEquals(256L, run(reopened, () -> DatabaseUtils.queryNumEntries(reopened.database, "elements")));
    }

    @Test
    public void clearingEmptiesTheHistoryAndNewSearchesAreRecordedAgain() {
        SearchHistoryDatabase history = new SearchHistoryDatabase();
        history.searchAsync("kyoto", false);
        // Running a DatabaseInitTask on the executor empties the history, as the lookup after it
        // shows. A new search is then recorded as usual.
        history.executor.execute(new DatabaseInitTask(history, 1));
        assertEquals(0, ((SearchEntry[]) run(history, new SuggestionQueryTask(history, "k"))).length);
        history.searchAsync("kobe", false);
        assertEquals("kobe", ((SearchEntry[]) run(history, new SuggestionQueryTask(history, "k")))[0].query);
    }
}
