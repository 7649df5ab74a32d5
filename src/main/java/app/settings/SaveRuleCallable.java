/*
 * Writes one rule to the database on the thread that calls it, using the database's precompiled
 * insert statement when there is no row id and its update statement otherwise. The same ten values
 * are bound in a fixed order on both paths, and the update also binds the row id last. A user
 * agent equal to one of two known strings is tagged with a suffix before binding. A successful
 * insert also puts the rule in the database's entry cache under the new id. The call returns the
 * id, or the given row id if a SQLException occurs.
 */
package app.settings;

import app.bookmark.StringUtils;
import app.gesture.MultiStore;
import app.http.AppUtils;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.concurrent.Callable;

public final class SaveRuleCallable implements Callable {

    public final UserAgentRule rule;
    public final Boolean enabled;
    /**
     * UserAgentRule keeps no update time, so the save path passes the timestamp in separately.
     */
    public final Long updateTime;
    public final Long addTime;
    public final Long sortKey;
    public final String appActivity;
    public final String appPackage;
    public final String userAgent;
    public final String type;
    public final String url;
    public final String urlPattern;
    public final Long rowId;
    public final ViewModeDatabase database;
    public SaveRuleCallable(ViewModeDatabase database, Long rowId, String urlPattern, String url, String type, String userAgent, String appPackage, String appActivity, Long sortKey, Long addTime, Long updateTime, Boolean enabled, UserAgentRule rule) {
        this.database = database;
        this.rowId = rowId;
        this.urlPattern = urlPattern;
        this.url = url;
        this.type = type;
        this.userAgent = userAgent;
        this.appPackage = appPackage;
        this.appActivity = appActivity;
        this.sortKey = sortKey;
        this.addTime = addTime;
        this.updateTime = updateTime;
        this.enabled = enabled;
        this.rule = rule;
    }
    @Override
    public final Object call() {
        Long id = null;
        ViewModeDatabase db = this.database;
        SQLiteStatement stmt = null;
        if (this.rowId == null) {
            stmt = db.insertStatement;
        } else {
            stmt = db.updateStatement;
        }
        MultiStore store = new MultiStore(stmt);
        store.bindString(this.urlPattern);
        store.bindString(this.url);
        store.bindString(this.type);
        // The suffix marks which built-in user agent was chosen. For example, a value equal to
        // profile 1's text is stored as that text plus " (PC_USER_AGENT_SLEIPNIR)". A value equal
        // to AppUtils.getUserAgent() gets the CHROME suffix instead, and the PC check is made
        // first.
        final String userAgent = UserAgentRule.userAgentOf(1);
        final String userAgent2 = this.userAgent;
        final boolean pcUserAgent = TextUtils.equals(userAgent2, userAgent);
        String userAgent3;
        if (pcUserAgent) {
            userAgent3 = StringUtils.concat(userAgent2, " (PC_USER_AGENT_SLEIPNIR)");
        } else if (TextUtils.equals(userAgent2, AppUtils.getUserAgent())) {
            userAgent3 = StringUtils.concat(userAgent2, " (CHROME_USER_AGENT_SLEIPNIR)");
        } else {
            userAgent3 = userAgent2;
        }
        store.bindString(userAgent3);
        store.bindString(this.appPackage);
        store.bindString(this.appActivity);
        store.bindLong(this.sortKey);
        store.bindLong(this.addTime);
        store.bindLong(this.updateTime);
        store.bindBoolean(this.enabled);
        // Only SQLException is caught. A failed insert returns null because rowId is null on that
        // path, and then nothing is cached. A failed update returns its own rowId unchanged, so
        // callers cannot tell success from failure by the id alone.
        try {
            if (this.rowId == null) {
                id = store.executeInsert();
                this.database.entryCache.putCached(id, this.rule);
            } else {
                id = this.rowId;
                store.bindLong(id);
                store.execute();
            }
        } catch (SQLException ex) {
            id = this.rowId;
        }

        return id;
    }
}
