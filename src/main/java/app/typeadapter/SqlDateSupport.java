/*
 * Checks at class load whether java.sql.Date can be loaded. If it can, the three fields expose the
 * shared DateTypes factories for date, timestamp and time. If not, all three stay null.
 */
package app.typeadapter;

import app.adapter.ValueAdapterFactory;

public abstract class SqlDateSupport {
    public static final boolean SQL_AVAILABLE = classExists("java.sql.Date");

    public static final ValueAdapterFactory timeType;
    public static ValueAdapterFactory dateType;
    public static ValueAdapterFactory timestampType;

    static {
        ValueAdapterFactory t = null;
        if (SQL_AVAILABLE) {
            new SqlDateAdapter(0);
            new SqlDateAdapter(1);
            dateType = DateTypes.DATE_ADAPTER;
            timestampType = DateTypes.TIMESTAMP_ADAPTER;
            t = DateTypes.TIME_ADAPTER;
        } else {
            dateType = null;
            timestampType = null;
        }
        timeType = t;
    }

    /**
     * Only ClassNotFoundException yields false; any other error from loading the class propagates.
     */
    private static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
