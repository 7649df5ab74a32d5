/*
 * Describes one feed source: fixed display data (key, label, name and icon resources, colors), a
 * persisted on/off flag, and the icon cache that BitmapLoadTask uses. The flag is a
 * BooleanPreference in the app settings under "TOPICS_ENABLED_" plus the key. Key "news" uses
 * "TOPICS_ENABLED_news", which reads as enabledByDefault until set. The static downloadBitmap
 * fetches and decodes an image over HTTP for BitmapLoadTask.
 */
package app.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.FileUtils;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SiteIconInfo {

    public static final AppController DEFAULT_FLAGS = AppController.INSTANCE;

    public final String key;

    public final String label;

    public final int nameRes;

    public final int iconRes;

    public final int backgroundColor;

    public final int textColor;

    public final BooleanPreference topicsPref;

    public final FeedIconCache iconCache;

    public SiteIconInfo(String key, String label, int nameRes, int iconRes, int backgroundColor, int textColor, boolean enabledByDefault, FeedIconCache iconCache) {
        this.key = key;
        this.label = label;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        AppSettings settings = Constants.defaultInstance;
        String prefKey = "TOPICS_ENABLED_".concat(key);
        this.topicsPref = new BooleanPreference(settings.preferences, prefKey, enabledByDefault);
        this.iconCache = iconCache;
    }

    /**
     * Returns the decoded bitmap, or null on any failure. Failures include a connection error, a
     * read error, data that does not decode as an image, or any other exception, such as a URL
     * whose connection is not an HttpURLConnection.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // The request carries the app's own User-Agent string.
                connection.setRequestProperty("User-Agent", AppUtils.getUserAgent());
            } catch (IOException e) {
                // Also reached for a malformed URL
                e.printStackTrace();
                return null;
            }
            try {
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    inputStream = new BufferedInputStream(inputStream);
                }
                char[] chars = FileUtils.CHARS;
                return inputStream == null ? null : BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is released on success and failure alike; decoding finishes
                // inside the try, so the stream has been read before disconnect runs.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
