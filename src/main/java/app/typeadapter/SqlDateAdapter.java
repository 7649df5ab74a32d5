/*
 * DateType bound to java.sql.Timestamp when given 1, and to java.sql.Date for any other value.
 */
package app.typeadapter;

import app.dates.DateType;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlDateAdapter extends DateType {
    public SqlDateAdapter(int dateOrTimestamp) {
        super((dateOrTimestamp == 1) ? Timestamp.class : Date.class);
    }
}
