/*
 * A rule matched against URLs that either sets the user agent (when userAgent is non-null) or
 * opens the URL in a chosen external app. Parallel static tables tie the user-agent profiles to
 * their labels by index. Match-mode labels are indexed by enum ordinal. updatePattern turns a URL
 * and a mode into a stored pattern plus a sort key. findLaunchers lists the apps that can open a
 * URL. save writes asynchronously through SaveRuleCallable. launch builds and starts the intent
 * for app rules, showing a toast from describe.
 */
package app.settings;

import app.bookmark.FlagTask;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.appcache.ResultCallback;
import app.media.AppController;
import app.media.StringPair;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgentRule {

    public static final AppController appController = AppController.INSTANCE;
    /**
     * Indexed by MatchMode ordinal in buildTypeChoices, so it needs at least as many entries as
     * MatchMode has values.
     */
    public static final int[] labelIds = new int[] {
            R.string.mode_matcher_exact,
            R.string.mode_matcher_prefix,
            R.string.mode_matcher_suffix,
            2131820753,
    };
    public static final int[] iconIds = new int[] {
            2131231119,
            2131231118,
            2131231119,
            2131231119,
            2131231119,
            2131231117,
            2131231117,
            2131231117,
            2131231118,
    };
    /**
     * Entry i labels userAgentProfiles[i]; buildUserAgentChoices and describe rely on both arrays
     * having the same length (nine) and order.
     */
    public static final int[] summaryIds = {
            R.string.user_agent_mode_ua_sleipnir,
            R.string.user_agent_mode_ua_computer,
            R.string.user_agent_mode_ua_android_chrome,
            R.string.user_agent_mode_ua_iphone,
            R.string.user_agent_mode_ua_ipad,
            R.string.user_agent_mode_ua_keitai,
            R.string.user_agent_mode_ua_fp,
            R.string.user_agent_mode_ua_softbank,
            2131820753,
    };
    /**
     * Index 1 is the profile that SaveRuleCallable compares against for its PC tag. The last
     * entry, built with null, is the index userAgentIndex falls back to. The first entry's empty
     * text is what effectiveUserAgent replaces with the app's own user agent.
     */
    public static final UserAgentSource[] userAgentProfiles = {
            new FixedTextProvider(""),
            new UserAgentProvider(0),
            new UserAgentProvider(1),
            new FixedTextProvider("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1"),
            new FixedTextProvider("Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1"),
            new FixedTextProvider("DoCoMo/2.0 N904i(c100;TB;W24H16)"),
            new FixedTextProvider("KDDI-SN3K UP.Browser/6.2.0.7.3.129 (GUI) MMP/2.0"),
            new FixedTextProvider("SoftBank/1.0/934SH/SHJ001/SN240026183032291 Browser/NetFront/3.5 Profile/MIDP-2.0 Configuration/CLDC-1.1"),
            new FixedTextProvider(null),
    };
    public static final Pattern youtubePattern = Pattern.compile(".*://[^.]+.youtube.com/.*watch[^/]*[?&]v=([^&/]+).*");
    /**
     * Group 2 is a path segment that starts with k followed by word characters; for a path
     * /area/kab12/menu it captures "kab12".
     */
    public static final Pattern gnaviPattern = Pattern.compile(".*://[^.]+.gnavi.co.jp(/|/.*/)(k\\w+)(/.*|$)");
    public static final Pattern schemePattern = Pattern.compile("^([^:]+://[^*?/]+/)");

    public Long rowId;
    public String urlPattern;
    public String url;
    public String type;
    public String userAgent;
    public String appPackage;
    public String appActivity;
    /**
     * Computed by updatePattern from the literal text of urlPattern; see there for the layout.
     */
    public Long sortKey;
    public Long addTime;
    public Boolean enabled;
    public final Boolean deletable;
    /**
     * updateTime is accepted but not kept, and deletable is false.
     */
    public UserAgentRule(
            Long rowId,
            String urlPattern,
            String url,
            String type,
            String userAgent,
            String appPackage,
            String appActivity,
            Long sortKey,
            Long addTime,
            Long updateTime,
            Boolean enabled
    ) {
        this(rowId, urlPattern, url, type, userAgent, appPackage, appActivity, sortKey, addTime, updateTime, enabled, false);
    }

    /**
     * id must be in 0..8, the bounds of userAgentProfiles.
     */
    public static String userAgentOf(int id) {
        return userAgentProfiles[id].getUserAgent();
    }

    public static void updatePattern(UserAgentRule rule, MatchMode mode, String urlPattern) {
        rule.type = mode.name();
        rule.urlPattern = buildPattern(rule.url, mode, urlPattern);
        int prefixSlashCount = 0, specificity;
        StringBuilder sb = new StringBuilder(rule.urlPattern.length());
        for (int i = 0; i < rule.urlPattern.length(); i++) {
            char c = rule.urlPattern.charAt(i), c0;
            switch(c) {
                case '?':
                case '*':
                    break;
                case '[':
                    // Stops at ] or the end; the outer loop's i++ then steps past the ]. A
                    // backslash inside the class skips the character after it.
                    while (++i < rule.urlPattern.length()
                            && (c0 = rule.urlPattern.charAt(i)) != ']'){
                        if (c0 == '\\') i++;
                    }
                    break;
                case '\\':
                    // A trailing backslash has nothing to escape and is kept as a literal
                    // backslash.
                    if (i + 1 < rule.urlPattern.length())
                        c = rule.urlPattern.charAt(++i);
                    // fall through
                default:
                    sb.append(c);
            }
        }
        final String plainPrefix = sb.toString();
        int pos = 0;
        while ((pos = plainPrefix.indexOf("/", pos))>=0) {
            prefixSlashCount++;
            pos++;
        }
        specificity = Math.min(plainPrefix.length(), 0xFFFF);
        rule.sortKey = (((long) prefixSlashCount) << 16) + specificity;
    }

    /**
     * Turns a watch URL into the app's scheme, for example "vnd.youtube:abc123"; returns null when
     * the pattern does not match.
     */
    public static String youtubeVideoUrl(String url) {
        final Matcher m = youtubePattern.matcher(url);
        if (m.find()) {
            return "vnd.youtube:" + m.group(1);
        }
        return null;
    }

    /**
     * Queries activities that handle ACTION_VIEW for the URL, using MATCH_ALL on API 23 and above
     * so that non-default handlers are listed. For youtube.com URLs with a parsable video id, if
     * the YouTube app is not already listed, a second query with the vnd.youtube URI adds only
     * that app's activities. When chosen is given, it is placed first and every other entry with
     * the same package name is dropped, even if its activity differs.
     */
    public static AppItem[] findLaunchers(String url, StringPair chosen) {
        int _flags = StringPair.NONE;
        List<StringPair> list = new ArrayList<>();
        PackageManager pm = AppUtils.appContext.getPackageManager();
        char[] chars = FileUtils.CHARS;
        List<ResolveInfo> infoList = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info: infoList) {
            list.add(new StringPair(info.activityInfo.packageName, info.activityInfo.name));
        }
        if (url != null && url.contains("youtube.com")) {
            boolean hasInternalApp = false;
            final String videoUrl = youtubeVideoUrl(url);
            if (!TextUtils.isEmpty(videoUrl)) {
                for (StringPair pair: list) {
                    if (TextUtils.equals(pair.first, "com.google.android.youtube")) {
                        hasInternalApp = true;
                        break;
                    }
                }
                if (!hasInternalApp) {
                    infoList = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)), PackageManager.MATCH_ALL);
                    if (infoList != null) {
                        for (ResolveInfo info : infoList) {
                            if (TextUtils.equals(info.activityInfo.packageName, "com.google.android.youtube")) {
                                list.add(new StringPair(info.activityInfo.packageName, info.activityInfo.name));
                            }
                        }
                    }
                }
            }
        }
        if (chosen != null) {
            List<StringPair> newList = new ArrayList<>();
            newList.add(chosen);
            for (StringPair pair: list) {
                if (!chosen.first.equals(pair.first)) { // package names
                    newList.add(pair);
                }
            }
            list = newList;
        }
        AppItem[] result = new AppItem[list.size()];
        for (int i = 0; i< list.size(); i++) {
            StringPair pair = list.get(i);
            result[i] = new AppItem(pair);
        }
        return result;
    }

    /**
     * Builds one item per MatchMode in ordinal order, each labelled from labelIds at the same
     * index.
     */
    public static LabeledItem[] buildTypeChoices(Context context) {
        MatchMode[] values = MatchMode.values();
        LabeledItem[] result = new LabeledItem[values.length];
        for (int i=0; i<values.length; i++) {
            MatchMode value = values[i];
            LabeledItem item = new LabeledItem(value, context.getString(labelIds[i]));
            result[i] = item;
        }
        return result;
    }

    /**
     * Builds an unsaved rule with no row id, of type BY_URL and enabled, storing its string
     * argument as userAgent and the flag as deletable.
     */
    public static UserAgentRule byUrl(String url, boolean deleterIt) {
        return new UserAgentRule(null, null, null, "BY_URL", url, null, null, null, null, null, true, deleterIt);
    }

    /**
     * Pairs label i with profile i's user-agent text, so picking an item stores exactly the value
     * that userAgentIndex later finds again.
     */
    public static LabeledItem[] buildUserAgentChoices(Context context) {
        LabeledItem[] result = new LabeledItem[summaryIds.length];
        for (int i=0; i<summaryIds.length; i++) {
            LabeledItem item = new LabeledItem();
            item.label = context.getString(summaryIds[i]);
            item.value = userAgentOf(i);
            result[i] = item;
        }
        return result;
    }

    public static String stripWildcardScheme(String urlPattern) {
        int i = 0;
        if (urlPattern.startsWith("*://")) {
            i = 4;
        }
        return urlPattern.substring(i);
    }

    public static String buildPattern(String prefix, MatchMode mode, String url) {
        if (prefix == null) {
            prefix = "";
        }
        switch (mode.ordinal()) {
            case 1:
                StringBuilder prefixBuilder = new StringBuilder("*://");
                prefix = prefix.replaceFirst(".*://", "");
                prefix = prefix.replaceFirst("/.*", "/*");
                prefixBuilder.append(prefix);
                return prefixBuilder.toString();
            case 2:
                StringBuilder domainBuilder = new StringBuilder("*://");
                String schemeAndSubdomain = ".*://[^.]*";
                String wildcard = "*";
                prefix = prefix.replaceFirst(schemeAndSubdomain, wildcard);
                prefix = prefix.replaceFirst("/.*", "/*");
                domainBuilder.append(prefix);
                return domainBuilder.toString();
            case 3:
                if (!url.contains("://")) {
                    url = "*://" + url;
                }
                return url;
            default:
                return prefix;
        }
    }

    /**
     * The first save stamps addTime with the same time as updateTime, and later saves keep it. The
     * write runs on the database executor, and its returned id goes to a ResultCallback built with
     * this rule.
     */
    public final void save(ViewModeDatabase db) {
        final Long updateTime = System.currentTimeMillis();
        if (addTime == null) {
            addTime = updateTime;
        }
        db.executor.submit(new SaveRuleCallable(db, rowId, urlPattern, url, type, userAgent, appPackage, appActivity, sortKey, addTime, updateTime, enabled, this))
                .setWaiter(new ResultCallback(11, this));
    }

    /**
     * A null userAgent stays null and an empty one becomes the app's own user agent; any other
     * value is returned as is.
     */
    public final String effectiveUserAgent() {
        String ua = this.userAgent;
        if (ua != null) {
            if (ua.length() == 0) {
                ua = AppUtils.getSleipnirUserAgent();
            }
        } else {
            ua = null;
        }
        return ua;
    }

    /**
     * TextUtils.equals treats two nulls as equal. Any text that matches no profile, such as
     * "Foo/1.0", maps to the last index, 8.
     */
    public final int userAgentIndex() {
        String ua = this.userAgent;
        int id;
        for (id=0;  id < userAgentProfiles.length;  id++) {
            if (TextUtils.equals(ua, userAgentOf(id))) break;
        }
        if (id < 0 || id >= userAgentProfiles.length) {
            id = userAgentProfiles.length -1;
        }
        return id;
    }

    /**
     * User-agent rules name the chosen profile by its summary label. App rules show the installed
     * app's label, falling back to "<Unknown>" when appPackage is null or not installed.
     */
    public final String describe() {
        String text;
        final Context context = AppUtils.appContext;
        if (this.userAgent != null) {
            String userAgent = context.getString(summaryIds[userAgentIndex()]);
            text = context.getString(R.string.toast_changing_user_agent_to, userAgent);
            return text;
        } else {
            final PackageManager pm = context.getPackageManager();
            text = "<Unknown>";
            try {
                if (this.appPackage != null) {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(this.appPackage, 0);
                    text = pm.getApplicationLabel(applicationInfo).toString();
                }
            } catch (PackageManager.NameNotFoundException ex) {}
            text = context.getString(R.string.toast_opening_external_apps, text);
            if (text == null) {
                text = "<Unknown>";
                return text;
            }
        }
        return text;
    }

    public final boolean launch(String uri) {
        Intent intent = null;
        // The YouTube app gets the vnd.youtube URI with no explicit component, so the system picks
        // its handler.
        if ("com.google.android.youtube".equals(this.appPackage) && !TextUtils.isEmpty(youtubeVideoUrl(uri))) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeVideoUrl(uri)));
        }
        // For this package the URL is rewritten to a fixed host plus the captured k segment and
        // sent to the stored activity; a URL that does not match falls through to the general case
        // below.
        if (intent == null && "jp.co.gnavi.activity".equals(this.appPackage)) {
            if (this.appActivity != null) {
                Matcher m = gnaviPattern.matcher(uri);
                if (m.find()) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("https://r.gnavi.co.jp/" + m.group(2)));
                    intent.setClassName(this.appPackage, this.appActivity);
                }
            }
        }
        if (intent == null && this.appPackage != null && this.appActivity != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (intent != null) {
                intent.setClassName(this.appPackage, this.appActivity);
            }
        }
        // The intent must resolve under MATCH_DEFAULT_ONLY before anything happens. On success the
        // toast is posted, the activity starts from the current activity, and the method returns
        // true; otherwise it returns false with no side effects.
        if (intent != null && AppUtils.appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            String toast = describe();
            ViewUtils2.post(new FlagTask(toast, false, 3));
            appController.currentActivity().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Stores every argument except updateTime, and takes deletable from the last argument.
     */
    public UserAgentRule(
            Long rowId,
            String urlPattern,
            String url,
            String type,
            String userAgent,
            String appPackage,
            String appActivity,
            Long sortKey,
            Long addTime,
            Long updateTime,
            Boolean enabled,
            Boolean deleterIt
    ) {
        this.rowId = rowId;
        this.urlPattern = urlPattern;
        this.url = url;
        this.type = type;
        this.userAgent = userAgent;
        this.appPackage = appPackage;
        this.appActivity = appActivity;
        this.sortKey = sortKey;
        this.addTime = addTime;
        this.enabled = enabled;
        this.deletable = deleterIt;
    }

}
