/*
 * Runs one of two background jobs behind a progress message and returns a Runnable that stands for
 * the outcome. Kind 0 restores a backup from a URI and reports success, a full disk or a generic
 * failure through FlagRunnable. Kind 1 reads a user script from a content URI, a file URI or over
 * HTTP. It splits the metadata header from the code and reads name, version, rules and icon from
 * that header. It then runs a store query and returns an InstallDialogTask that carries all of it.
 * Each failure stage returns its own task instead, and a null return means the location could not
 * be opened.
 */
package app.appcache;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import app.media.BaseActivity;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.HeaderParser;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.autofill.UpdateRunnable;
import app.favicon.GroupedActionRunnable;
import app.net.GetRequest;
import app.query.StoreQuery;
import app.ui.DispatchRunnable;
import userscript.ExtensionStore;
import userscript.InstallDialogTask;
import userscript.ToggleState;

import com.seldetra.sleipnir.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public final class UserScriptLoader extends ViewUtils2 {
    /**
     * Set to 0 for a backup restore or 1 for a script install by the constructor used;
     * doInBackground treats any value other than 0 as a script install.
     */
    public final int kind;

    public UserScriptLoader(DispatchRunnable input, BaseActivity activity) {
        super(activity, R.string.opening_backup);
        this.kind = 0;
        this.input = input;
    }

    public UserScriptLoader(UpdateRunnable input, BaseActivity activity) {
        super(activity, R.string.adding_script);
        this.kind = 1;
        this.input = input;
    }

    /**
     * For kind 0 its payload and target supply the URI and the BackupManager. For kind 1 its arg1,
     * arg2 and target supply the location, the fallback name and the catalog.
     */
    public final java.lang.Runnable input;

    @Override
    public final java.lang.Runnable doInBackground() {
        java.lang.Runnable runnable = null;
        java.lang.Runnable input = this.input;
        switch (this.kind) {
            case 0: {
                DispatchRunnable cast = (DispatchRunnable) input;
                Uri value = (Uri) cast.payload;
                int messageId = 0;
                try {
                    BackupManager.restoreFromUri((BackupManager) cast.target, value);
                } catch (IllegalArgumentException e) {
                    if (FileUtils.isDiskFull()) {
                        messageId = R.string.not_enough_storage_to_open;
                    } else {
                        messageId = R.string.cannot_open_backup;
                    }
                }
                // messageId stays 0 only when the restore returned normally.
                if (messageId == 0) {
                    runnable = new FlagRunnable(R.string.backup_restored, false);
                } else {
                    runnable = new FlagRunnable(messageId, true);
                }
                return runnable;
            }
            default: {
                UpdateRunnable cast = (UpdateRunnable) input;
                BufferedReader reader;
                String location = (String) cast.arg1;
                ArrayList<String> lines = null;
                if (location.startsWith("content://")) {
                    try {
                        ContentResolver resolver = AppUtils.appContext.getContentResolver();
                        InputStream stream = resolver.openInputStream(Uri.parse(location));
                        lines = FileUtils.readLines(stream);
                    } catch (Exception e2) {
                        // Any failure to open or read the content stream returns null, not an
                        // error task.
                        return null;
                    }
                } else if (location.startsWith("file://")) {
                    try {
                        URI uri = new URI(location);
                        File entry = new File(uri);
                        char[] buf = FileUtils.CHARS;
                        try {
                            lines = FileUtils.readLines(new FileInputStream(entry));
                        } catch (FileNotFoundException e) {
                            // a missing file is reported as unreadable below
                        }
                    } catch (Exception e3) {
                        return null;
                    }
                } else {
                    HttpRequest request = new GetRequest(location, 0);
                    // The request carries the app version code in a custom header.
                    String key = "x-sleipnir-mobile-for-android";
                    String value = String.valueOf(AppUtils.getVersionCode());
                    request.setHeader(key, value);
                    HttpResponse download = ViewUtils2.execute(request, AppUtils.getSleipnirUserAgent());
                    // A failed HTTP status returns a GroupedActionRunnable wrapping the response
                    // before any lines are read.
                    if (!download.isSuccess()) {
                        runnable = new GroupedActionRunnable(12, download);
                        return runnable;
                    }
                    // When the response already has an error message, lines stay null and the
                    // unreadable-script task follows below.
                    if (download.errorMessage == null) {
                        reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(download.stream, download.charset));
                            lines = new ArrayList<String>();
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) break;
                                lines.add(line);
                            }
                        } catch (UnsupportedEncodingException e) {
                            // a partly read script is discarded
                            lines = null;
                            download.setErrorMessage(e.getLocalizedMessage());
                        } catch (IOException e) {
                            lines = null;
                            download.setErrorMessage(e.getLocalizedMessage());
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException ign) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
                // lines is null after a missing file, an error message already on the response, or
                // a failed read.
                if (lines == null) {
                    runnable = new BackgroundTask(17);
                    return runnable;
                }
                // Split the script into its metadata block and the code that follows it
                StringBuilder body = new StringBuilder();
                HeaderParser meta = new HeaderParser(0);
                // Only the first header line opens the metadata block, because sawEnd stops any
                // later one. For example, a header, one key line, a footer, a blank line and one
                // code line give one metadata entry and a body of just that code line plus a
                // newline.
                boolean insideMeta = false;
                boolean sawEnd = false;
                for (String line : lines) {
                    if (insideMeta) {
                        if (ExtensionStore.footerPattern.matcher(line).matches()) {
                            insideMeta = false;
                            sawEnd = true;
                        } else {
                            Matcher m = ExtensionStore.metaLinePattern.matcher(line);
                            if (m.matches()) {
                                String key2 = m.group(1);
                                String val2 = m.group(2);
                                HashMap values = meta.headers;
                                ArrayList valueList = (ArrayList) values.get(key2);
                                // Repeated keys collect their values in order, so a key such as
                                // @include can hold many rules.
                                if (valueList == null) {
                                    valueList = new ArrayList<String>();
                                    values.put(key2, valueList);
                                }
                                valueList.add(val2);
                            }
                        }
                    } else if (!sawEnd && ExtensionStore.headerPattern.matcher(line).matches()) {
                        insideMeta = true;
                    } else {
                        // Blank lines before the first code line are dropped; after that, blank
                        // lines are kept so the code keeps its layout.
                        if (body.length() > 0 || line.length() > 0) {
                            body.append(line);
                            body.append("\n");
                        }
                    }
                }
                // A header with no footer gives task 18, and a script with no header at all gives
                // task 19; neither reaches the install dialog.
                if (insideMeta) {
                    runnable = new BackgroundTask(18);
                } else if (!sawEnd) {
                    runnable = new BackgroundTask(19);
                } else {
                    ExtensionStore catalog = (ExtensionStore) cast.target;
                    // The language code is passed to every metadata lookup and is chosen by
                    // FileUtils.isJapanese.
                    String lang = FileUtils.isJapanese() ? "ja" : "en";
                    String host = Uri.parse(location).getHost();
                    // For the two gallery hosts the gallery id is read and no origin is kept; for
                    // any other host the origin defaults to the download location.
                    boolean isGallery = "addons.vendor.example".equals(host) || "addons.mirror.example".equals(host);
                    String galleryId = isGallery ? ExtensionStore.lookupLastValue(lang, meta, "@gallery-id", null) : null;
                    String originUrl = isGallery ? null : ExtensionStore.lookupLastValue(lang, meta, "@origin", location);
                    // The title falls back to arg2 when the header has no name.
                    String title = ExtensionStore.lookupLastValue(lang, meta, "@name", (String) cast.arg2);
                    String authorName = ExtensionStore.lookupLastValue(lang, meta, "@author", "");
                    String descriptionText = TextUtils.join("\n", ExtensionStore.lookupList(lang, meta, "@description"));
                    String version = ExtensionStore.lookupLastValue(lang, meta, "@version", "");
                    String required = TextUtils.join("\n", ExtensionStore.lookupList(lang, meta, "@require"));
                    String iconSource = ExtensionStore.lookupLastValue(lang, meta, "@icon", "");
                    Bitmap artwork = null;
                    // A null source skips the icon, an http or https source is downloaded, and any
                    // other value is opened as a local file. A failure leaves artwork null and the
                    // install continues.
                    if (iconSource == null) {
                        // skip icon
                    } else if (iconSource.startsWith("http://") || iconSource.startsWith("https://")) {
                        HttpRequest req = new GetRequest(iconSource, 0);
                        HttpResponse iconDownload = ViewUtils2.execute(req, AppUtils.getSleipnirUserAgent());
                        if (iconDownload.isSuccess() && iconDownload.errorMessage == null) {
                            try {
                                artwork = BitmapFactory.decodeStream(iconDownload.stream);
                            } finally {
                                if (iconDownload.stream != null) {
                                    try {
                                        iconDownload.stream.close();
                                    } catch (IOException ign) {
                                        // ignore
                                    }
                                }
                            }
                        }
                    } else {
                        try {
                            InputStream iconStream = ViewUtils2.openFile(iconSource);
                            artwork = FileUtils.decodeBitmap(iconStream);
                        } catch (IOException ignored) {
                            // ignore
                        }
                    }
                    String bodyCode = body.toString();
                    ArrayList<String> includeRules = ExtensionStore.lookupList(lang, meta, "@include");
                    ArrayList<String> excludeRules = ExtensionStore.lookupList(lang, meta, "@exclude");
                    // The store query is keyed by origin URL and gallery id, and the ToggleState
                    // it returns goes to the dialog task along with the parsed fields.
                    ToggleState result = (ToggleState) catalog.executor.submit(new StoreQuery(1, catalog, originUrl, galleryId)).takeValue();
                    runnable = new InstallDialogTask(this, result, galleryId, originUrl, title, authorName, descriptionText, version, required, artwork, bodyCode, includeRules, excludeRules);
                }
                return runnable;
            }
        }
    }
}
