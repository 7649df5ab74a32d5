/*
 * Wraps a locale list behind LocaleListImpl, choosing PlatformLocaleList on Android N and later
 * and LegacyLocaleList on older releases. fromLanguageTags splits a comma-separated string and
 * parses each entry, using LocaleUtils.parseLanguageTag from Lollipop on and the simple splitter
 * parseLocaleTag before that, then passes the array to create. equals and hashCode defer to the
 * wrapped implementation.
 */
package util.locale;

import androidx.annotation.NonNull;

import app.bookmark.StringUtils;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/** Compatibility locale list. */
public final class LocaleListCompat {

    /** Empty list. */
    public static final LocaleListCompat EMPTY = create();

    /** Implementation. */
    public final LocaleListImpl impl;

    /** Constructor. */
    public LocaleListCompat(final LocaleListImpl list) {
        super();
        // Set implementation.
        impl = list;
    }

    /** Create list. */
    public static LocaleListCompat create(final Locale... array) {
        final LocaleList list;
        // The version check runs on each call, so EMPTY is also built with whichever
        // implementation the running device gets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list = LocaleListFactory.create(array);
            return new LocaleListCompat(new PlatformLocaleList(list));
        } else {
            return new LocaleListCompat(new LegacyLocaleList(array));
        }
    }

    /** Prepare platform locale. */
    public static Locale parseLocaleTag(final String localeTag) {
        Locale loc;
        // A hyphen takes precedence, so a tag holding both - and _ is split only on hyphens.
        if (!localeTag.contains("-")) { //$NON-NLS-1$
            if (!localeTag.contains("_")) { //$NON-NLS-1$
                loc = new Locale(localeTag);
            } else {
                // With limit -1, trailing empty parts are kept, so en_ yields a Locale with
                // language en and an empty country.
                final String[] tags = localeTag.split("_", -1);
                if (tags.length > 2) {
                    // Parts beyond the third are ignored.
                    loc = new Locale(tags[0], tags[1], tags[2]);
                } else if (tags.length > 1) {
                    loc = new Locale(tags[0], tags[1]);
                } else if (tags.length == 1) {
                    loc = new Locale(tags[0]);
                } else {
                    throw new IllegalArgumentException(
                            StringUtils.concat(
                                    "Can not parse language tag: [", //$NON-NLS-1$
                                    localeTag, "]")); //$NON-NLS-1$
                }
            }
        } else {
            final String[] tags = localeTag.split("-", -1); //$NON-NLS-1$
            // The parts are used as language, country and variant in that order, so en-Latn
            // becomes language en with Latn passed as the country.
            if (tags.length > 2) {
                loc = new Locale(tags[0], tags[1], tags[2]);
            } else if (tags.length > 1) {
                loc = new Locale(tags[0], tags[1]);
            } else if (tags.length == 1) {
                loc = new Locale(tags[0]);
            } else {
                throw new IllegalArgumentException(
                        StringUtils.concat(
                                "Can not parse language tag: [", localeTag, //$NON-NLS-1$
                                "]")); //$NON-NLS-1$
            }
        }
        return loc;
    }

    /** Create list from language tags. */
    @SuppressWarnings("WeakerAccess")
    public static LocaleListCompat fromLanguageTags(final String localeTags) {
        // A null or empty string returns the shared EMPTY instance instead of a new list.
        if (localeTags != null && !localeTags.isEmpty()) {
            final String[] tags = localeTags.split(",", -1); //$NON-NLS-1$
            final Locale[] locales = new Locale[tags.length];
            // An empty entry, as in en,,fr, is still parsed and yields a locale with an empty
            // language.
            for (int i = 0, size = locales.length; i < size; i++) {
                // Prepare locale.
                final Locale locale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = LocaleUtils.parseLanguageTag(tags[i]);
                } else {
                    locale = parseLocaleTag(tags[i]);
                }
                // Add locale.
                locales[i] = locale;
            }
            // No deduplication happens here; on the legacy path, LegacyLocaleList drops duplicates
            // and rejects nulls.
            return create(locales);
        } else {
            return EMPTY;
        }
    }

    @Override
    public boolean equals(final Object item) {
        // Only another LocaleListCompat can match, and the comparison is then left to the wrapped
        // implementations.
        return item instanceof LocaleListCompat &&
                impl.equals(((LocaleListCompat) item).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return impl.toString();
    }

}
