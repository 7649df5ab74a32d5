/*
 * Static helpers that all read one application Context, stored by init, so init has to run before
 * any other method here. They derive user-agent strings from the platform WebView default, encrypt
 * and decrypt strings with AES under a key generated once and kept in a preference, look up
 * resources, clipboard text and package details, and write cache files. The user-agent fields and
 * secretKey start null, are filled on first use and are then reused for the rest of the process.
 */
package app.http;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.bookmark.FlagTask;

public abstract class AppUtils {
    /**
     * Application context shared by every helper here; it stays null until init is called.
     */
    public static Context appContext;

    public static String userAgent;
    public static String sleipnirUserAgent;
    /**
     * Stays null when the default agent lacks the expected 'Mozilla/5.0 (' start, so
     * getDesktopUserAgent repeats the whole derivation on each such call.
     */
    public static String desktopUserAgent;
    /**
     * In-memory copy of the stored key; once it is set, getOrCreateSecretKey no longer reads the
     * preference.
     */
    public static String secretKey;

    /**
     * Captures the last underscore segment of a package name, allowing a trailing '.debug'. For
     * 'x.y_ngp.debug' group 1 is '_ngp'. A name with no underscore in its final segment does not
     * match, and getPackageSuffix then returns ''.
     */
    public static final Pattern versionSuffixPattern = Pattern.compile(".+(_[^_.]+)(\\.debug)?$");

    /**
     * Keeps only the first context passed and stores its application context, so later calls
     * change nothing and a passed activity is not itself held.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Creates an empty file in the app cache directory, named 'qwertemp_<prefix>_' plus a
     * generated part and the default '.tmp' suffix. Any failure, including init not having run,
     * yields null.
     */
    public static File createCacheTempFile(String prefix) {
        try {
            return File.createTempFile("qwertemp_" + prefix + "_", null, appContext.getCacheDir());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the cached key, else the key stored in the preference, else a new 263-character
     * random string. A new key is stored before it is returned, so every later call and later
     * process start get the same key.
     */
    public static String getOrCreateSecretKey() {
        if (secretKey == null) {
            Environment2 settings = Environment2.INSTANCE;
            secretKey = ((StringPref) settings.secretKeyPref).get();
            if (secretKey == null) {
                // The length matters to deriveKey, which starts at index 19 and steps by 17. With
                // 263 characters its sixteen passes read indices 19, 36, ... 257 and then 11, none
                // past the end. The lowest index read, 11 - 6 = 5, stays at or above zero.
                secretKey = FileUtils.randomString(263);
                ((StringPref) settings.secretKeyPref).set(secretKey);
            }
        }
        return secretKey;
    }

    /**
     * Reverses encrypt. A null key means the stored app key. The text is Base64-decoded by
     * ViewUtils2, decrypted with AES under deriveKey(key) and turned back into a string. A wrong
     * key, bad Base64 or any cipher error returns null rather than throwing.
     */
    public static String decrypt(String data, String key) {
        if (key == null) {
            key = getOrCreateSecretKey();
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(deriveKey(key), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decoded = ViewUtils2.decodeBase64(data);
            // Bytes become text through the platform default charset, the same one encrypt uses in
            // getBytes, so a round trip on one device gives back the original string.
            return new String(cipher.doFinal(decoded));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypts the platform-default bytes of data with AES under deriveKey(key) and returns them
     * Base64-encoded. A null key means the stored app key, and any failure, including null data,
     * returns null.
     */
    public static String encrypt(String data, String key) {
        if (key == null) {
            key = getOrCreateSecretKey();
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(deriveKey(key), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            try {
                return ViewUtils2.encodeBase64(encrypted, encrypted.length);
            } catch (IOException e) {
                return null;
            }
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Builds a 32-character key by taking pairs of characters from input and reversing the whole
     * buffer after each pair. The first pass appends chars[13] and chars[19], then reverses to
     * chars[19] chars[13]. The next pass appends chars[30] and chars[36] and reverses again, and
     * so on. The same input always gives the same bytes, which is what lets decrypt undo encrypt.
     * Input needs at least 20 characters for the first read.
     */
    public static byte[] deriveKey(String input) {
        StringBuilder shuffled = new StringBuilder();
        char[] chars = input.toCharArray();
        int index = 19;
        while (shuffled.length() < 32) {
            shuffled.append(chars[index - 6]);
            shuffled.append(chars[index]);
            shuffled.reverse();
            index = (index + 17) % chars.length;
        }
        // getBytes uses the platform default charset, so 32 single-byte characters give a 32-byte,
        // 256-bit AES key.
        return shuffled.toString().getBytes();
    }

    /**
     * Reads an asset file into a string through FileUtils.readStream; a missing asset or any other
     * failure returns null.
     */
    public static String readAsset(String path) {
        try {
            return FileUtils.readStream(appContext.getResources().getAssets().open(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Computes once and caches the platform's default WebView agent with the WebView markers
     * removed. For example, '(Linux; Android N; K Build/X; wv)' becomes '(Linux; Android N; K)',
     * and ' Version/4.0' is dropped. A failed lookup caches an empty string, which every later
     * call then returns.
     */
    public static synchronized String getUserAgent() {
        String defaultUA;
        if (userAgent == null) {
            if (FileUtils.isAtLeastJellyBeanMr1()) {
                try {
                    defaultUA = WebSettings.getDefaultUserAgent(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    defaultUA = "";
                }
            } else {
                // Before JELLY_BEAN_MR1 there is no static default-agent getter, so a throwaway
                // WebView is created for its settings and destroyed at once.
                WebView wv = new WebView(appContext);
                defaultUA = wv.getSettings().getUserAgentString();
                wv.destroy();
            }

            String result = defaultUA;
            if (!TextUtils.isEmpty(defaultUA)) {
                result = defaultUA.replaceFirst(" Build\\/.*; wv\\)", ")");
                // Covers agents that have '; wv)' but no Build part, which the first replacement
                // leaves untouched.
                result = result.replaceFirst("; wv\\)", ")");
                result = result.replaceFirst(" Version/4.0", "");
            }

            userAgent = result;
        }
        return userAgent;
    }

    /**
     * Builds a desktop-looking agent by replacing the platform part inside 'Mozilla/5.0 (...)'
     * with a fixed desktop platform string. It also drops ' Version/4.0' and the word 'Mobile '
     * before Safari. For example, 'Mozilla/5.0 (Linux; Android N; K; wv) AppleWebKit/...
     * Version/4.0 ... Mobile Safari/...' keeps its AppleWebKit tail and ends in '... Safari/...'.
     */
    public static synchronized String getDesktopUserAgent() {
        if (desktopUserAgent == null) {
            String defaultUA;
            if (FileUtils.isAtLeastJellyBeanMr1()) {
                defaultUA = null;
                try {
                    defaultUA = WebSettings.getDefaultUserAgent(appContext);
                } catch (Exception e) {}
            } else {
                WebView wv = new WebView(appContext);
                defaultUA = wv.getSettings().getUserAgentString();
                wv.destroy();
            }

            String result = null;
            if (defaultUA != null) {
                int begin = defaultUA.indexOf("Mozilla/5.0 (");
                int end = defaultUA.indexOf(") AppleWebKit/");
                if (begin == 0 && end > 0) {
                    // 13 is the length of 'Mozilla/5.0 (', so the prefix is kept up to and
                    // including the parenthesis, and the rest resumes at ') AppleWebKit/'.
                    result = defaultUA.substring(0, 13);
                    result += "Windows NT 10.0; Win64; x64";
                    result += defaultUA.substring(end);
                    result = result.replace(" Version/4.0", "");
                    result = result.replace("Mobile Safari", "Safari");
                }
            }
            desktopUserAgent = result;
        }
        return desktopUserAgent;
    }

    /**
     * Returns the default agent with an app token and the version name appended. The version name
     * is cut at its first space, so 'A.B beta' gives 'A.B'.
     */
    public static synchronized String getSleipnirUserAgent() {
        if (sleipnirUserAgent == null) {
            if (FileUtils.isAtLeastJellyBeanMr1()) {
                try {
                    sleipnirUserAgent =  WebSettings.getDefaultUserAgent(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    sleipnirUserAgent = null;
                    // This path returns only the token and leaves the field null, so the next call
                    // tries the platform lookup again.
                    return "Sleipnir/" + getVersionName().replaceAll(" .*", "");
                }
            } else {
                WebView wv = new WebView(appContext);
                sleipnirUserAgent = wv.getSettings().getUserAgentString();
                wv.destroy();
            }
            sleipnirUserAgent += " Sleipnir/" + getVersionName().replaceAll(" .*", "");
        }
        return sleipnirUserAgent;
    }

    public static int getColor(int resId) {
        Resources res = appContext.getResources();
        return ResourcesCompat.getColor(res, resId, null);
    }

    public static Drawable getDrawable(int resId) {
        // Resource id 0 means no drawable, so it returns null instead of letting the resource
        // lookup throw.
        if (resId == 0) {
            return null;
        }
        Resources res = appContext.getResources();
        return ResourcesCompat.getDrawable(res, resId, null);
    }

    /**
     * Loads drawable resource id and applies color resource color to it as a color filter using
     * ViewUtils.TINT_MODE; a zero id gives null.
     */
    public static Drawable tintDrawable(int id, int color) {
        Drawable d = AppUtils.getDrawable(id);
        if (d == null) {
            return null;
        }
        int tint = AppUtils.getColor(color);
        d.setColorFilter(tint, ViewUtils.TINT_MODE);
        return d;
    }

    public static int getDimenPx(int id) {
        Resources res = appContext.getResources();
        return res.getDimensionPixelSize(id);
    }

    /**
     * From API level S this checks only the clip description and never reads the clip itself. It
     * answers true when the first MIME type starts with 'text/', in any letter case. Older levels
     * read the text and report whether it is non-empty. A missing clipboard service or a thrown
     * lookup counts as no text.
     */
    public static boolean hasClipboardText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ClipboardManager cm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipDescription description;
                try {
                    description = cm.getPrimaryClipDescription();
                } catch (Exception e) {
                    description = null;
                }

                if (description == null || description.getMimeTypeCount() <= 0) {
                    return false;
                }

                String mimeType = description.getMimeType(0);
                return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("text/");
            }
            return false;
        } else {
            return !TextUtils.isEmpty(getClipboardText());
        }
    }

    /**
     * Returns the text of the first clip item, or '' when there is no clipboard service, the
     * lookup throws, the clip is empty or that item has no text. Later items are ignored.
     */
    public static String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String result = "";

        if (cm == null) {
            return result;
        }

        ClipData clip;
        try {
            clip = cm.getPrimaryClip();
        } catch (Exception e) {
            clip = null;
        }

        if (clip == null || clip.getItemCount() <= 0) {
            return result;
        }

        CharSequence item = clip.getItemAt(0).getText();
        return item != null ? item.toString() : result;
    }

    /**
     * Resolves the string resource immediately, then hands it with the length choice to a FlagTask
     * posted through ViewUtils2.post.
     */
    public static void showToast(int message, boolean longToast) {
        String messageText = appContext.getString(message);
        ViewUtils2.post(new FlagTask(messageText, longToast, 3));
    }

    /**
     * Asks the input method service to hide the soft keyboard for the window holding view; a null
     * view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isTablet() {
        return appContext.getResources().getBoolean(2131034116);
    }

    /**
     * Returns this package's version code, or 0 if the package is not found. From API 28 the long
     * code is read and cast to int, keeping only its low 32 bits.
     */
    public static int getVersionCode() {
        PackageManager pm = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= 28) {
                return (int) PackageInfoCompat.getLongVersionCode(info);
            } else {
                return info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns the underscore suffix of the package name per versionSuffixPattern, e.g. '_black'
     * for 'x.y_black' or 'x.y_black.debug', else ''.
     */
    public static String getPackageSuffix() {
        Matcher matcher = versionSuffixPattern.matcher(appContext.getPackageName());
        return matcher.find() ? matcher.group(1) : "";
    }

    public static boolean isNgp() {
        return "_ngp".equals(getPackageSuffix());
    }

    public static boolean isBlackOrAusp() {
        return "_black".equals(getPackageSuffix()) || "_ausp".equals(getPackageSuffix());
    }

    public static boolean isDebugBuild() {
        String packageName = appContext.getPackageName();
        return packageName.endsWith(".debug");
    }

    /**
     * Combines a string resource with the external storage state on a new line, e.g.
     * '...\n(Storage state = removed)'.
     */
    public static String getStorageErrorMessage() {
        return appContext.getString(2131820679) + "\n(Storage state = " + Environment.getExternalStorageState() + ")";
    }

    /**
     * Multiplies by the display density, so 10 dp at density 2.75 gives 27.5.
     */
    public static float dpToPxFloat(float dp) {
        Resources res = appContext.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        return dp * metrics.density;
    }

    public static int dpToPx(int dp) {
        // The cast truncates: 3 dp at density 2.625 is 7.875 px and becomes 7.
        float px = dpToPxFloat(dp);
        return (int) px;
    }

    public static boolean isLandscape() {
        Resources res = appContext.getResources();
        return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The bytes become the file's whole content, as they are (read back with BitmapFactory, for
     * example). A failure is ignored.
     */
    public static void writeFile(File file, byte[] data) {
        FileUtils.copyToFile(file, new ByteArrayInputStream(data));
    }

    /**
     * Serializes data with FileUtils.saveObject into a fresh cache temp file and renames that file
     * onto file only when the write succeeded. A failed write leaves file untouched and deletes
     * the temp file.
     */
    public static void saveAtomically(File file, Object data) {
        File tempFile = AppUtils.createCacheTempFile("wo");
        // Without a temp file nothing is written and file keeps its content.
        if (tempFile == null) {
            return;
        }

        // first save to a temporary file
        boolean success = FileUtils.saveObject(tempFile, data);
        if (!success) {
            tempFile.delete();
            return;
        }

        // rename the temporary file
        tempFile.renameTo(file);
    }
}
