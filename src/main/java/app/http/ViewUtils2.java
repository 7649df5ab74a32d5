package app.http;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.header.ContentTypeHeader;
import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.json.JsonEntry;
import app.json.ParseException;
import app.media.Constants;
import app.parser.JsonParser;
import app.settings.ActionRunnable;

/**
 * Static helpers: the main-thread Handler, LayoutParams factories, Dict accessors, JSON files,
 * HTTP and base64. As an instance it is the base of jobs run off the UI thread behind a progress
 * dialog (doInBackground) and of result callbacks (onResult).
 */
public abstract class ViewUtils2 {
    /** Set by the first BaseActivity created. */
    public static Thread mainThread;
    public static Handler mainHandler;

    /** blob_dl.js, read once by the blob download. */
    public static String blobDownloadScript;

    /** The activity of a progress job; null for a result callback. */
    public Activity activity;

    public ViewUtils2() {
    }

    /**
     * A progress job: the message shows in a progress dialog on the activity while
     * doInBackground runs on its own thread (started once the subclass is built); then the dialog
     * closes and the Runnable it returned, if any, runs on the UI thread.
     */
    public ViewUtils2(Activity activity, int messageResId) {
        this.activity = activity;
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(messageResId));
        dialog.setCancelable(false);
        dialog.show();
        post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Runnable next = doInBackground();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (next != null) {
                                    next.run();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /** The job's work, off the UI thread; the Runnable returned runs on the UI thread. */
    public Runnable doInBackground() {
        return null;
    }

    public void onResult(Object value) {
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /** Runs at once on the main thread, else posts. */
    public static void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Full width, wrapped height. */
    public static LinearLayout.LayoutParams wrapParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /** Fills the parent. */
    public static FrameLayout.LayoutParams defaultParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /** Wrapped size at the given Gravity. */
    public static FrameLayout.LayoutParams createLayoutParams(int gravity) {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
    }

    /** Margins in dp, truncated to pixels. */
    public static void setMargins(ViewGroup.MarginLayoutParams params, int left, int top, int right, int bottom) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
    }

    // Dict accessors: a null dict, a missing key or a value of another type gives the default
    // (null for arrays and objects).

    public static String getString(Dict dict, String key, String def) {
        JsonEntry entry = dict != null ? dict.get(key) : null;
        return entry instanceof DictString ? entry.asString() : def;
    }

    public static boolean getBoolean(Dict dict, String key, boolean def) {
        JsonEntry entry = dict != null ? dict.get(key) : null;
        return entry instanceof DictString ? entry.asBoolean() : def;
    }

    public static int getInt(Dict dict, String key, int def) {
        JsonEntry entry = dict != null ? dict.get(key) : null;
        if (entry instanceof DictString) {
            try {
                return entry.asNumber().intValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static DictArray getArray(String key, Dict dict) {
        JsonEntry entry = dict != null ? dict.get(key) : null;
        return entry instanceof DictArray ? (DictArray) entry : null;
    }

    public static Dict getDict(String key, Dict dict) {
        JsonEntry entry = dict != null ? dict.get(key) : null;
        return entry instanceof Dict ? (Dict) entry : null;
    }

    public static Dict getDictAt(DictArray array, int index) {
        JsonEntry entry = array != null && index >= 0 && index < array.items.size() ? array.items.get(index) : null;
        return entry instanceof Dict ? (Dict) entry : null;
    }

    public static String getStringAt(DictArray array, int index) {
        JsonEntry entry = array != null && index >= 0 && index < array.items.size() ? array.items.get(index) : null;
        return entry instanceof DictString ? entry.asString() : null;
    }

    /** The string, number or boolean at key, or null. */
    public static DictString getValue(String key, Dict dict) {
        JsonEntry entry = dict != null ? dict.get(key) : null;
        return entry instanceof DictString ? (DictString) entry : null;
    }

    /** The objects of array, skipping other elements; empty for null. */
    public static ArrayList<Dict> asObjects(DictArray array) {
        ArrayList<Dict> objects = new ArrayList<>();
        if (array != null) {
            for (JsonEntry entry : array.items) {
                if (entry instanceof Dict) {
                    objects.add((Dict) entry);
                }
            }
        }
        return objects;
    }

    /** Null when the text is null, does not parse or is not an object. */
    public static Dict parseDict(String text) {
        return text != null ? toDict(new StringReader(text)) : null;
    }

    /** Null when the file is missing, unreadable or not a JSON object. */
    public static Dict readJson(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return toDict(reader);
        } catch (IOException e) {
            return null;
        }
    }

    /** Null when the backup cannot be read or is not a JSON object. */
    public static Dict readDict(BackupSource source) {
        try (Reader reader = new InputStreamReader(source.open(), "UTF-8")) {
            return toDict(reader);
        } catch (IOException e) {
            return null;
        }
    }

    private static Dict toDict(Reader reader) {
        try {
            JsonEntry entry = JsonParser.parse(reader);
            return entry instanceof Dict ? (Dict) entry : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes through a temporary file, so a failed write leaves the old file. */
    public static boolean writeDict(File file, Dict dict) {
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
            writer.write(dict.toString());
        } catch (IOException | ParseException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }

    /** The chosen folder, else the public Download folder, made if missing; null when storage is not ready. */
    public static File getDownloadDirectory() {
        if (!FileUtils.isStorageReady()) {
            return null;
        }
        String path = Constants.defaultInstance.downloadDirectory.getValue();
        File dir = TextUtils.isEmpty(path) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) : new File(path);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static File getStorageRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /** A readable, not hidden folder: one the folder picker lists and may go up to. */
    public static boolean isVisibleFolder(File file) {
        return file != null && file.isDirectory() && !file.isHidden() && file.canRead();
    }

    public static boolean isWritableDirectory(File file) {
        return file.isDirectory() && file.canWrite();
    }

    /** A local file path. */
    public static InputStream openFile(String path) throws IOException {
        return new FileInputStream(path);
    }

    /** Hands the download to the system DownloadManager, saving into file; a data: URL is written into file here. */
    public static void startDownload(Activity activity, File file, String url, String userAgent, String contentDisposition, String mimeType) {
        if (isDataUrl(url)) {
            saveDataUrl(file, url);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        request.setTitle(file.getName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        new ActionRunnable(activity.getSystemService(Context.DOWNLOAD_SERVICE), request, 5, false).run();
    }

    public static boolean isDataUrl(String url) {
        return url != null && url.startsWith("data:");
    }

    /** Writes the data of a data: URL (base64 or percent-encoded) into file. */
    public static boolean saveDataUrl(File file, String url) {
        int comma = isDataUrl(url) ? url.indexOf(',') : -1;
        if (comma < 0) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            String data = url.substring(comma + 1);
            out.write(url.substring(0, comma).endsWith(";base64") ? decodeBase64(data) : Uri.decode(data).getBytes("UTF-8"));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Sends request with the User-Agent and, when request.entity is set, its body and Content-Type.
     * A failure to connect or send gives a failed response.
     */
    public static HttpResponse execute(HttpRequest request, String userAgent) {
        try {
            HttpURLConnection connection = (HttpURLConnection) request.connection;
            connection.setRequestProperty("User-Agent", userAgent);
            HttpRequest entity = request.entity;
            if (entity != null) {
                connection.setDoOutput(true);
                if (entity.connection != null) {
                    connection.setRequestProperty("Content-Type", ((ContentTypeHeader) entity.connection).value);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            return new HttpResponse(request, request.getMethod());
        } catch (IOException e) {
            return new HttpResponse(e);
        }
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] data, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream base64 = new Base64OutputStream(out, Base64.NO_WRAP);
        base64.write(data, 0, length);
        base64.close();
        return out.toString("US-ASCII");
    }
}
