/*
 * Saves one user-agent rule widened to its domain through updatePattern with MatchMode.BY_DOMAIN.
 * It then checks that queryByPattern finds the rule for another path on the same host and returns
 * null for another host. After a DbDeleteTask for the rule's row runs, the same lookup returns
 * null.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.favicon.DbDeleteTask;
import app.http.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ViewModeDatabaseTest {
    @Test
    public void aDomainRuleMatchesPagesOfItsDomainUntilDeleted() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        ViewModeDatabase db = new ViewModeDatabase();
        UserAgentRule rule = new UserAgentRule(null, null, "https://www.example.com/news/1", null,
                "TestAgent/1.0", null, null, null, null, null, true);
        UserAgentRule.updatePattern(rule, MatchMode.BY_DOMAIN, null);
        rule.save(db);

        UserAgentRule found = (UserAgentRule) db.queryByPattern("https://www.example.com/sports/2").takeValue();
        assertEquals("TestAgent/1.0", found.effectiveUserAgent());
        assertNull(db.queryByPattern("https://other.example/").takeValue());

        // The query after this one runs on the same executor, and the test relies on it running
        // after the delete.
        db.executor.execute(new DbDeleteTask(db, found.rowId, 4));
        assertNull(db.queryByPattern("https://www.example.com/sports/2").takeValue());
    }
}
