/*
 * Static wrappers that return the ICU UTC time zone and compare a LocaleList with any object
 * through LocaleList.equals.
 */
package app.ui;

import android.icu.util.TimeZone;
import android.os.LocaleList;

public abstract class LocaleTimeZoneHelper
{
    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static boolean equalsLocaleList(final Object o, final LocaleList list) {
        return list.equals(o);
    }
}
