/*
 * Exposes an android.os.LocaleList through LocaleListImpl by passing each call on to the wrapped
 * list. unwrap hands back that list. equals reads unwrap from the other implementation and passes
 * both lists to LocaleTimeZoneHelper.equalsLocaleList.
 */
package util.locale;

import androidx.annotation.NonNull;

import app.ui.LocaleTimeZoneHelper;

import android.os.LocaleList;

import java.util.Locale;

/** Platform implementation. */
public final class PlatformLocaleList implements LocaleListImpl {

    /** Wrapped locale list. */
    public final LocaleList localeList;

    /**
     * Create compatibility list.
     *
     * @param list list to compute in compat.
     */
    public PlatformLocaleList(final Object list) {
        // The argument is typed Object and cast here, so anything other than a LocaleList fails
        // with ClassCastException during construction.
        localeList = (LocaleList) list;
    }

    @NonNull
    @Override
    public String toLanguageTags() {
        return localeList.toLanguageTags();
    }

    @Override
    public boolean equals(final Object obj) {
        return LocaleTimeZoneHelper.equalsLocaleList(
                ((LocaleListImpl) obj).unwrap(), localeList);
    }

    @Override
    public Locale get(final int index) {
        return localeList.get(index);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return localeList.isEmpty();
    }

    @Override
    public int size() {
        return localeList.size();
    }

    @NonNull
    @Override
    public String toString() {
        return localeList.toString();
    }

    @NonNull
    @Override
    public Object unwrap() {
        return localeList;
    }

}
