package util.locale;

import i18n.LocaleScript;

import java.util.Locale;

/** Utilities class. */
public abstract class LocaleUtils {

    /** Pseudo locales names. */
    public static final Locale[] PSEUDO_LOCALES = {
            new Locale("en", "XA"), //$NON-NLS-1$ //$NON-NLS-2$
            new Locale("ar", "XB") //$NON-NLS-1$ //$NON-NLS-2$
    };

    /** Parse language tag. */
    @SuppressWarnings("WeakerAccess")
    public static Locale parseLanguageTag(final String language) {
        return Locale.forLanguageTag(language);
    }

    /** Compare locales. */
    public static boolean areEquivalent(final Locale locale1, final Locale locale2) {
        // If locales are equals.
        if (locale1.equals(locale2)) return true;
        // Check languages are equals.
        else if (!locale1.getLanguage().equals(locale2.getLanguage())) return false;
        // Check they are pseudo locales.
        for (final Locale locale : PSEUDO_LOCALES) {
            // If same.
            if (locale.equals(locale1)) return false;
        }
        for (final Locale locale : PSEUDO_LOCALES) {
            // If same.
            if (locale.equals(locale2)) return false;
        }
        // Get script.
        final String script = LocaleScript.getScript(locale1);
        // Compare scripts (if it is not empty).
        if (!script.isEmpty()) {
            // Compare scripts.
            return script.equals(LocaleScript.getScript(locale2));
        } else {
            // Compare countries.
            final String country = locale1.getCountry();
            // A locale1 without a country accepts any country, so "en" vs "en-GB" is true but
            // "en-GB" vs "en" is false.
            return country.isEmpty() || country.equals(locale2.getCountry());
        }
    }

}
