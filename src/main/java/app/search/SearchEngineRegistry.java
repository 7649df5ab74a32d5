/*
 * Builds a table of search engines keyed by URL template and chooses the default one. The
 * constructor registers twenty templates, each with name and icon resource ids; registerEngine
 * entries can also carry an app package, an enabled flag and three more string ids, while register
 * fills those with null, false and zeros. findDefault reads the stored engine setting, falls back
 * by locale, and can swap one engine for another on request.
 */
package app.search;

import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppController;
import app.media.Constants;

import java.util.HashMap;
import java.util.Locale;

/**
 * SEARCH ENGINE REGISTRY
 */
public final class SearchEngineRegistry {
    public static final AppController settings = AppController.INSTANCE;

    /**
     * Chosen once when the class loads, from build checks in AppUtils; the same check in the
     * constructor decides whether this template also gets the app package and extra ids.
     */
    public static final String amazonUrl;
    /**
     * Raw map from URL template to SearchEngine; findDefault looks up exact template strings, so
     * the stored setting must hold one of these keys verbatim to match.
     */
    public final HashMap engines;

    static {
        String url;
        if (AppUtils.isBlackOrAusp() || AppUtils.isNgp()) {
            url = "https://www.amazon.co.jp/s?k=%1$s";
        } else {
            // A package suffix of "_test" selects the first of the two remaining templates, every
            // other suffix the second.
            url = "_test".equals(AppUtils.getPackageSuffix())
                    ? "https://www.amazon.co.jp/gp/search?ie=UTF8&tag=sleipnir-mobile-android-t-22&linkCode=ur2&linkId=d69581effca9ba661323412a292fd63f&camp=247&creative=1211&index=aps&keywords=%1$s"
                    : "https://www.amazon.co.jp/gp/search?ie=UTF8&tag=sleipnir-mobile-android-22&linkCode=ur2&linkId=ec2bea0b79ac96cb3f0f44b2e137d1bc&camp=247&creative=1211&index=aps&keywords=%1$s";
        }
        amazonUrl = url;
    }

    public SearchEngineRegistry() {
        super();
        /* Store */
        {
            this.engines = new HashMap();
        }
        // Keys are distinct across these calls, so each call adds a new entry; registering a
        // template already present would replace the earlier engine.
        register(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ss&q=%1$s",
                2131821270,
                2131230993
        );
        register(
                "https://search.yahoo.co.jp/search?ei=UTF-8&fr=slm-and&p=%1$s",
                2131821270,
                2131231074
        );
        register(
                "https://search.yahoo.co.jp/search?ei=UTF-8&fr=sleipnir_ext&p=%1$s",
                2131821270,
                2131231074
        );
        registerEngine(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ya&q=%1$s",
                2131821272,
                2131231074,
                null,
                true,
                2131821187,
                2131821186,
                2131821431
        );
        register(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ym&q=%1$s",
                2131821273,
                2131231074
        );
        registerEngine(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ys&q=%1$s",
                2131821275,
                2131231074,
                null,
                true,
                2131821187,
                2131821186,
                2131821431
        );
        register(
                "https://search.yahoo.co.jp/realtime/search?ei=UTF-8&fr=rts_slpnr&rkf=1&p=%1$s",
                2131821274,
                2131231074
        );
        // Under the same condition as the static block the template is registered plainly;
        // otherwise it also gets an app package and the extra string ids.
        if (AppUtils.isBlackOrAusp() || AppUtils.isNgp()) {
            register(
                    amazonUrl,
                    2131821259,
                    2131231065
            );
        } else {
            registerEngine(
                    amazonUrl,
                    2131821260,
                    2131231065,
                    "com.amazon.mShop.android.shopping",
                    true,
                    2131821187,
                    2131821184,
                    2131820601
            );
        }
        registerEngine(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=r&q=%1$s",
                2131821269,
                2131231072,
                null,
                true,
                2131821187,
                2131821185,
                2131821210
        );
        register(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=an&q=%1$s",
                2131821266,
                2131231070
        );
        register(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=w&q=%1$s",
                2131821271,
                2131231073
        );
        register(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=k&q=%1$s",
                2131821267,
                2131231071
        );
        register(
                "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=yt&q=%1$s",
                2131821276,
                2131231075
        );
        register(
                "https://www.google.co.jp/m?q=%1$s",
                2131821265,
                2131231069
        );
        register(
                "https://www.google.com/m?q=%1$s",
                2131821265,
                2131231069
        );
        register(
                "https://www.bing.com/search?q=%1$s",
                2131821263,
                2131231067
        );
        register(
                "https://m.baidu.com/s?word=%1$s",
                2131821262,
                2131231066
        );
        register(
                "https://www.amazon.com/gp/aw/s/?k=%1$s",
                2131821259,
                2131231065
        );
        register(
                "https://en.wikipedia.org/wiki/Special:Search?search=%1$s",
                2131821271,
                2131231073
        );
        register(
                "https://duckduckgo.com/?q=%1$s",
                2131821264,
                2131231068
        );
    }

    /**
     * Shorthand for an engine without app package or extra ids: null, false and three zeros.
     */
    public final void register(String url, int cardinalInt, int iconInt) {
        registerEngine(
                url,
                cardinalInt,
                iconInt,
                null,
                false,
                0,
                0,
                0
        );
    }

    /**
     * Arguments map in order onto SearchEngine's fields: annotation becomes enabled, and count, id
     * and length become suggestResId, hintResId and descResId. A later call with the same url
     * overwrites the entry.
     */
    public final void registerEngine(
            String url,
            int engineName,
            int iconInt,
            String packageName,
            boolean annotation,
            int count,
            int id,
            int length
    ) {
        SearchEngine engine = new SearchEngine(
                url,
                engineName,
                iconInt,
                packageName,
                annotation,
                count,
                id,
                length
        );
        this.engines.put(url, engine);
    }

    public final SearchEngine findDefault(boolean avoidYhoo) {
        boolean isSleipnirAndroid = FileUtils.isJapanese();
        HashMap engines = this.engines;
        // In a Japanese locale without isBlackOrAusp the stored setting is ignored and the fallback
        // is always used.
        SearchEngine engine = !isSleipnirAndroid || AppUtils.isBlackOrAusp()
                ? (SearchEngine) engines.get(Constants.defaultInstance.defaultEngineSetting.getValue())
                : null;
        // Reached when the setting was skipped or named no registered template. A Japanese locale
        // gets the first registered template, a default locale equal to Locale.CHINA gets the
        // template from the middle branch, and every other locale, including zh_TW because it is
        // not equal to Locale.CHINA, gets the last one.
        if (engine == null) {
            String fallbackUrl = FileUtils.isJapanese()
                    ? "https://searchprovider.sleipnirstart.com/search/sleipnir-mobile-android.php?eng=ss&q=%1$s"
                    : Locale.getDefault().equals(Locale.CHINA)
                            ? "https://m.baidu.com/s?word=%1$s"
                            : "https://www.google.com/m?q=%1$s";
            engine = (SearchEngine) engines.get(fallbackUrl);
        }
        // When avoidYhoo is true and the chosen engine is the one registered under the second
        // template, it is swapped for the one under the third; the identity comparison works
        // because both objects come from this map. With avoidYhoo false the choice is returned
        // unchanged.
        if (!avoidYhoo || engine != engines.get("https://search.yahoo.co.jp/search?ei=UTF-8&fr=slm-and&p=%1$s")) {
            return engine;
        }
        return (SearchEngine) engines.get("https://search.yahoo.co.jp/search?ei=UTF-8&fr=sleipnir_ext&p=%1$s");
    }

}
