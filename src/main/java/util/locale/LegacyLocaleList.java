/*
 * Array-backed locale list used where the platform LocaleList is not used. The constructor rejects
 * null entries, drops repeated locales and precomputes a comma-separated language-tag string, so
 * later calls only read the two final fields. equals, hashCode and get work on the stored array in
 * its order, and unwrap returns null because no platform object is wrapped.
 */
package util.locale;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Legacy implementation. */
public final class LegacyLocaleList implements LocaleListImpl {

    /** Empty locale list. */
    public static final Locale[] EMPTY_LOCALES = new Locale[0];

    static {
        // These locales are created but not kept.
        new Locale("en", "XA"); //$NON-NLS-1$ //$NON-NLS-2$
        new Locale("ar", "XB"); //$NON-NLS-1$ //$NON-NLS-2$
        LocaleListCompat.parseLocaleTag("en-Latn"); //$NON-NLS-1$
    }

    /** Wrapped locales. */
    public final Locale[] locales;

    /** Language tags. */
    public final String languageTags;

    /**
     * Constructor.
     *
     * @param list locales list.
     */
    public LegacyLocaleList(final Locale... list) {
        // An empty argument reuses the shared EMPTY_LOCALES array and an empty tag string.
        if (list.length == 0) {
            locales = EMPTY_LOCALES;
            languageTags = ""; //$NON-NLS-1$
        } else {
            final ArrayList<Locale> locales = new ArrayList<>();
            // Duplicates are found with Locale.equals, so only the first occurrence of each locale
            // is kept, in its original order.
            final Set<Locale> seenLocales = new HashSet<>();
            final StringBuilder languageTags = new StringBuilder();
            // Build locales and languages.
            for (int i = 0; i < list.length; i++) {
                // Get next locale.
                final Locale locale = list[i];
                if (locale == null) {
                    // The message names the index, so a null in position 2 is reported as list[2]
                    // is null.
                    throw new NullPointerException("list[" + i + "] is null");
                } else if (!seenLocales.contains(locale)) {
                    // Get cloned locale.
                    final Locale cloned = (Locale) locale.clone();
                    // Store locales.
                    locales.add(cloned);
                    // Add separator.
                    if (locales.size() > 1) {
                        // The size check runs after the add, so a separator is written before
                        // every kept locale except the first.
                        languageTags.append(',');
                    }
                    languageTags.append(cloned.getLanguage());
                    // Append country.
                    final String country = cloned.getCountry();
                    if (country != null && !country.isEmpty()) {
                        // Only language and country go into the tag; script and variant are left
                        // out. For en_US, fr and en_US again, the result is en-US,fr.
                        languageTags.append('-').append(cloned.getCountry());
                    }
                    // Store in the list.
                    seenLocales.add(cloned);
                }
                // Ignore else case - do not add in the list.
            }
            // Store arrays.
            this.locales = locales.toArray(new Locale[0]);
            // The stored array holds only the deduplicated copies, so size() can be smaller than
            // the number of arguments.
            this.languageTags = languageTags.toString();
        }
    }

    @NonNull
    @Override
    public String toLanguageTags() {
        return languageTags;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equalsResult = true;
        // Check same.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LegacyLocaleList)) {
            // Check instance.
            return false;
        }
        final LegacyLocaleList other = (LegacyLocaleList) obj;
        final Locale[] otherList = other.locales;
        // Check length of array.
        if (locales.length != otherList.length) return false;
        // Compare arrays.
        for (int i = 0; i < locales.length; i++) {
            // If is a different locale.
            if (!locales[i].equals(otherList[i])) {
                // Locales are compared position by position, so the same locales in a different
                // order are not equal.
                equalsResult = false;
                break;
            }
        }
        return equalsResult;
    }

    @Override
    public Locale get(final int index) {
        final Locale res;
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= locales.length) {
            // Out of range.
            res = null;
        } else {
            res = locales[index];
        }
        return res;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Cycle elements
        for (final Locale loc : locales) {
            // Uses the same 31-based formula as java.util.List.hashCode, so lists that equals
            // treats as equal also get equal hashes.
            result = loc.hashCode() + 31 * result;
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return locales.length == 0;
    }

    @Override
    public int size() {
        return locales.length;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder lst = new StringBuilder();
        // Create string.
        lst.append("["); //$NON-NLS-1$
        for (int i = 0; i < locales.length; i++) {
            // Each entry uses Locale.toString, which gives [en_US,fr] for the example above,
            // unlike the hyphenated tags.
            lst.append(locales[i]);
            if (i < locales.length - 1) {
                lst.append(',');
            }
        }
        lst.append("]"); //$NON-NLS-1$
        return lst.toString();
    }

    @Override
    public Object unwrap() {
        return null;
    }

}
