package app.http;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: platform version checks, file IO, bitmaps, random strings and URL/file-name
 * helpers.
 */
public final class FileUtils {
    /** The characters random strings are drawn from. */
    public static final char[] CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    /** Host (and its subdomains) whose pages get the app's JavaScript interfaces. */
    private static final String TRUSTED_HOST = "browser-vendor.example";

    private static final SecureRandom random = new SecureRandom();
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern RGB = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([\\d.]+)\\s*)?\\)");

    private FileUtils() {
    }

    /** Callers touch this only to load the class. */
    public static void init() {
    }

    // ---- platform versions ----

    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** Before Lollipop scroll listeners are added to a cleared list instead of being set. */
    public static boolean isLegacyMode() {
        return Build.VERSION.SDK_INT < 21;
    }

    /** The floating action mode of Marshmallow and later shows no title. */
    public static boolean showsActionModeTitle() {
        return Build.VERSION.SDK_INT < 23;
    }

    // ---- device and locale ----

    public static boolean isJapanese() {
        return "ja".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when less than 1 MiB is left for the app's files. */
    public static boolean isDiskFull() {
        return Environment.getDataDirectory().getUsableSpace() < 1024 * 1024;
    }

    /** Whether any cookie is stored that could be cleared. */
    public static boolean canClearIsolated() {
        return CookieManager.getInstance().hasCookies();
    }

    /**
     * Pads the views with the given ids (the content view when ids is null) by the system bar
     * insets they receive.
     */
    public static void setUpViews(Activity activity, int[] ids) {
        if (ids == null) {
            ids = new int[]{android.R.id.content};
        }
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                        return insets;
                    }
                });
            }
        }
    }

    // ---- strings and URLs ----

    public static String randomString(int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = CHARS[random.nextInt(CHARS.length)];
        }
        return new String(out);
    }

    /** A random GUID in upper case, e.g. "0F8FAD5B-D9CB-469F-A165-70867728950E". */
    public static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    /** Case-insensitive search for query in text; a null text never matches. */
    public static boolean contains(String text, String query) {
        return text != null && query != null
                && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    public static String getDomain(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    public static boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equals(uri.getScheme()) && host != null
                && (host.equals(TRUSTED_HOST) || host.endsWith("." + TRUSTED_HOST));
    }

    /** The vendor's link page for the given id. */
    public static String getLinkUrl(String id) {
        return "https://www." + TRUSTED_HOST + "/link/?id=" + id;
    }

    /** The charset parameter of a Content-Type value, or null. */
    public static String parseCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        Matcher matcher = CHARSET.matcher(contentType);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Decodes a value as evaluateJavascript reports it (JSON text): a JSON string gives its text,
     * null or "null" gives null, anything else its JSON text.
     */
    public static String decodeJsValue(String value) {
        if (value == null || "null".equals(value)) {
            return null;
        }
        try {
            Object decoded = new JSONTokener(value).nextValue();
            return decoded instanceof String ? (String) decoded : value;
        } catch (Exception e) {
            return value;
        }
    }

    /** A CSS colour ("#rrggbb", "rgb(...)", "rgba(...)"); 0 (transparent) when it can't be read. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        color = color.trim();
        Matcher matcher = RGB.matcher(color);
        try {
            if (matcher.matches()) {
                int alpha = matcher.group(4) == null ? 255 : Math.round(Float.parseFloat(matcher.group(4)) * 255);
                return Color.argb(Math.min(alpha, 255), Math.min(Integer.parseInt(matcher.group(1)), 255),
                        Math.min(Integer.parseInt(matcher.group(2)), 255), Math.min(Integer.parseInt(matcher.group(3)), 255));
            }
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    // ---- file names ----

    /** The extension after the last dot of a file name, without the dot; "" when there is none. */
    public static String extensionOf(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || name.indexOf('/', dot) >= 0 ? "" : name.substring(dot + 1);
    }

    public static String extensionForMime(String mimeType) {
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * A file name from the Content-Disposition, else from the URL's last path segment, else
     * defaultName; the extension is appended when the name has none.
     */
    public static String buildFileName(String url, String contentDisposition, String extension, String defaultName) {
        String name = null;
        if (contentDisposition != null) {
            Matcher matcher = DISPOSITION_NAME.matcher(contentDisposition);
            if (matcher.find()) {
                name = new File(matcher.group(1).trim()).getName();
            }
        }
        if (TextUtils.isEmpty(name) && url != null) {
            String segment = Uri.parse(url).getLastPathSegment();
            name = segment == null ? null : new File(segment).getName();
            if (".".equals(name) || "..".equals(name)) {
                name = null;
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = defaultName;
        }
        if (!TextUtils.isEmpty(extension) && extensionOf(name).isEmpty()) {
            name = name + "." + extension;
        }
        return name;
    }

    public static String canonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }

    /** The path itself when no file exists there, else "name-N.ext" with the first free N. */
    public static String makeUnique(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        String extension = extensionOf(path);
        String base = extension.isEmpty() ? path : path.substring(0, path.length() - extension.length() - 1);
        String suffix = extension.isEmpty() ? "" : "." + extension;
        for (int n = 1; ; n++) {
            String candidate = base + "-" + n + suffix;
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    // ---- files and streams ----

    public static boolean isOlderThanDays(File file, int days) {
        return System.currentTimeMillis() - file.lastModified() > days * 86400000L;
    }

    /** Deletes file, or a directory with its content; files the filter rejects are kept. */
    public static void deleteRecursively(File file, FileFilter filter) {
        if (file.isDirectory()) {
            clearDirectory(file, filter);
        }
        if (filter == null || filter.accept(file)) {
            file.delete();
        }
    }

    /** Deletes what a directory holds and keeps the directory. */
    public static void clearDirectory(File dir, FileFilter filter) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursively(child, filter);
            }
        }
    }

    /** Copies in to out; neither stream is closed. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the stream into file (the stream stays open). */
    public static boolean copyToFile(File file, InputStream in) {
        try (OutputStream out = new FileOutputStream(file)) {
            return copyStream(in, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source)) {
            return copyToFile(target, in);
        } catch (IOException e) {
            return false;
        }
    }

    /** The stream's UTF-8 lines (the stream is closed); the lines read so far on an error. */
    public static ArrayList<String> readLines(InputStream in) {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
        }
        return lines;
    }

    /** The stream's text as UTF-8 (the stream is closed); null on an error. */
    public static String readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            boolean copied = copyStream(in, out);
            in.close();
            return copied ? new String(out.toByteArray(), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The object serialized in file; null when it is missing or unreadable. */
    public static Object readObject(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Serializes data into file. */
    public static boolean saveObject(File file, Object data) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- bitmaps ----

    public static Bitmap decodeBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap decodeBitmap(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /** PNG bytes of the bitmap; null for a null bitmap. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The bitmap scaled to size x size dp; null for a null bitmap. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int px = Math.round(size * Resources.getSystem().getDisplayMetrics().density);
        if (px <= 0 || bitmap.getWidth() == px && bitmap.getHeight() == px) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, px, px, true);
    }

    /** The colour at the bitmap's top-left corner, to extend its edge; transparent for null. */
    public static int dominantColor(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 ? Color.TRANSPARENT : bitmap.getPixel(0, 0);
    }
}
