/*
 * Holds shared date, timestamp and time ValueAdapterFactory instances, each created once when the
 * class loads.
 */
package app.typeadapter;

import app.adapter.ValueAdapter;
import app.adapter.ValueAdapterFactory;

public abstract class DateTypes extends ValueAdapter {
    public static final ValueAdapterFactory DATE_ADAPTER = new ValueAdapterFactory(13);
    public static final ValueAdapterFactory TIMESTAMP_ADAPTER = new ValueAdapterFactory(14);
    public static final ValueAdapterFactory TIME_ADAPTER = new ValueAdapterFactory(15);
}
