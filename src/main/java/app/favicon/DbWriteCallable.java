/*
 * Writes one row and returns its row id. The first constructor (kind 0) records a closed tab: it
 * binds seven fields into the closed-tab insert statement and stores the TabState, serialized with
 * Java serialization, as the state blob. The second constructor (kind 1) records a search: with no
 * id it inserts and caches the new SearchEntry by id and by query, otherwise it updates the row
 * with that id. Both kinds share the closed-tab field names, so each field's meaning depends on
 * which constructor set it.
 */
package app.favicon;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import app.gesture.MultiStore;
import app.http.FileUtils;
import app.search.SearchEntry;
import app.search.SearchHistoryDatabase;

import com.seldetra.sleipnir.tab.TabState;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

public final class DbWriteCallable implements Callable<Long> {

    public final int kind;
    public final Object owner;
    public final String url;
    public final String title;
    public final Integer themeColor;
    public final String userAgent;
    public final Object silentUA;
    public final Long closedTime;
    public final Object favicon;
    public final Object tab;

    public DbWriteCallable(ClosedTabDatabase owner, String url, String title, Integer themeColor, String userAgent, Boolean silentUA, Long closedTime,
                    Bitmap favicon, TabState tab) {
        this.kind = 0;
        this.owner = owner;

        this.url = url;
        this.title = title;
        this.themeColor = themeColor;
        this.userAgent = userAgent;
        this.silentUA = silentUA;

        this.closedTime = closedTime;
        this.favicon = favicon;
        this.tab = tab;
    }

    /**
     * Values go into the closed-tab names: query into url, resultCount into silentUA, term into
     * favicon. The first argument, kept in closedTime, chooses between insert and update in
     * call(): null inserts, and a value is bound last as the id to update.
     */
    public DbWriteCallable(SearchHistoryDatabase owner, Long searchTime, String query, String title, String userAgent,
                    Long resultCount, Long term, Integer themeColor, SearchEntry tab) {
        this.kind = 1;
        this.owner = owner;

        this.closedTime = searchTime;
        this.url = query;
        this.title = title;
        this.userAgent = userAgent;
        this.silentUA = resultCount;
        this.favicon = term;
        this.themeColor = themeColor;
        this.tab = tab;
    }

    @Override
    public Long call() {
        Object item = tab;
        Integer tc = themeColor;
        Object fvi = favicon;
        Object sua = silentUA;
        String uas = userAgent;
        String title = this.title;
        String query = url;
        Long resultCount = closedTime;

        switch (kind) {
            case 0: {
                ClosedTabDatabase owner = (ClosedTabDatabase) this.owner;

                // Each bind fills the next placeholder and advances statement.index, so these
                // seven calls fill the slots in call order.
                MultiStore statement = new MultiStore(owner.insertStatement);
                statement.bindString(query);
                statement.bindString(title);
                statement.bindInt(tc);
                statement.bindString(uas);
                statement.bindBoolean((Boolean) sua);
                statement.bindLong(resultCount);
                statement.bindBitmap((Bitmap) fvi);

                // Serialize the tab state; any failure leaves the state column null.
                TabState state = (TabState) item;
                char[] chars = FileUtils.CHARS;
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byte[] stateBytes = null;
                try {
                    ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
                    byte[] serialized;
                    try {
                        // writeObject needs the TabState and everything it references to be
                        // Serializable; if not, it throws and the state column is bound as null.
                        objectStream.writeObject(state);
                        serialized = byteStream.toByteArray();
                    } catch (Exception e) {
                        serialized = null;
                    } finally {
                        objectStream.close();
                    }
                    stateBytes = serialized;
                } catch (Exception e) {
                    stateBytes = null;
                }

                // The state blob is bound by hand at statement.index, the slot after the seven
                // values above, and the index is advanced to match.
                SQLiteProgram program = (SQLiteStatement) statement.target;
                int index = statement.index;
                if (stateBytes == null) {
                    statement.index = index + 1;
                    program.bindNull(index);
                } else {
                    statement.index = index + 1;
                    program.bindBlob(index, stateBytes);
                }

                Long rowId;
                try {
                    // A SQLiteException gives 0 instead of a row id.
                    rowId = statement.executeInsert();
                } catch (SQLiteException e) {
                    rowId = 0L;
                }
                return rowId;
            }
            default: {
                SearchHistoryDatabase owner1 = (SearchHistoryDatabase) this.owner;

                // A null id selects the insert statement, otherwise the update statement. Both
                // take these six values first, in this order.
                MultiStore statement = new MultiStore(resultCount == null ? owner1.insertStatement : owner1.updateStatement);
                statement.bindString(query);
                statement.bindString(title);
                statement.bindString(uas);
                statement.bindLong((Long) sua);
                statement.bindLong((Long) fvi);
                statement.bindInt(tc);

                if (resultCount == null) {
                    resultCount = statement.executeInsert();
                    SearchEntry entry = (SearchEntry) item;
                    // Only new rows are cached, under both the new id and the query text. The
                    // update path leaves both caches unchanged.
                    owner1.idCache.putCached(resultCount, entry);
                    owner1.wordCache.putCached(query, entry);
                }
                else {
                    // The id is bound after the six values, as the update's seventh placeholder.
                    statement.bindLong(resultCount);
                    statement.execute();
                }
                return resultCount;
            }
        }
    }
}
