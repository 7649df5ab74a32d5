/*
 * Downloads or decodes an image into the shared-image cache folder and chooses the task to run
 * with the result. doInBackground does this work only when FileUtils.isAtLeastQ() is true. A data
 * URL is written straight to a file; any other URL is fetched with a GET that carries the referer
 * and cookies. The saved file's MIME type is then taken from its extension or, failing that,
 * sniffed from its contents, in which case the file is renamed to a matching extension. An image
 * result yields a BackgroundTask2 with the file and type; every other path yields a
 * DialogDismissListener.
 */
package app.media;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.autofill.BackgroundTask2;
import app.bookmark.StringUtils;
import app.http.FileUtils;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.net.GetRequest;
import app.tasks.DialogDismissListener;

import java.io.File;

public final class SaveImageDialog extends ViewUtils2 {
    public final String cookies;
    public final AppController owner;
    public final String referer;
    public final String url;

    /**
     * str is the image URL, str2 the referer and str3 the cookie string sent with the request.
     */
    public SaveImageDialog(AppController appController, Activity activity, String str, String str2, String str3) {
        super(activity, 2131820822);
        this.owner = appController;
        this.url = str;
        this.referer = str2;
        this.cookies = str3;
    }

    @Override
    public final Runnable doInBackground() {
        String str = this.referer;
        if (FileUtils.isAtLeastQ()) {
            String str2;
            File file = null;
            boolean z;
            if (ViewUtils2.isDataUrl(this.url)) {
                file = AppController.getShareFile(this.owner, this.url, null, null);
                z = ViewUtils2.saveDataUrl(file, this.url);
            } else {
                try {
                    // Referer is set only when one was given; an unsuccessful response or any
                    // exception leaves z false, and no image is offered.
                    HttpRequest httpGetRequest = new GetRequest(this.url, 0);
                    if (!TextUtils.isEmpty(str)) {
                        httpGetRequest.setHeader("Referer", str);
                    }
                    HttpResponse execute = ViewUtils2.execute(httpGetRequest, this.cookies);
                    if (execute.isSuccess()) {
                        // The file name is built from the response's content-disposition and
                        // content-type headers, so what the server sends shapes the cached file's
                        // name.
                        file = AppController.getShareFile(this.owner, this.url, execute.getHeader("content-disposition"), execute.getHeader("content-type"));
                        z = execute.writeToFile(file);
                    } else {
                        z = false;
                    }
                } catch (Exception e) {
                    z = false;
                }
            }
            if (z && file != null) {
                AppController appController = this.owner;
                String name = file.getName();
                appController.getClass();
                str2 = "";
                // extensionOf starts as the file's extension and is replaced by its MIME type, or
                // by an empty string when there is no extension or MimeTypeMap does not know it.
                String extensionOf = FileUtils.extensionOf(name);
                if (!TextUtils.isEmpty(extensionOf)) {
                    extensionOf = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf);
                    if (extensionOf == null) {
                        extensionOf = str2;
                    }
                } else {
                    extensionOf = str2;
                }
                // Set when the image type was only recognised from the file contents.
                boolean fromContent = false;
                if (extensionOf.startsWith("image/")) {
                    str2 = extensionOf;
                } else {
                    // inJustDecodeBounds reads only the header, so outMimeType is filled without
                    // decoding pixels; a non-image result or a failed decode keeps the
                    // extension-based type.
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), options);
                        if (TextUtils.isEmpty(options.outMimeType) || !options.outMimeType.startsWith("image/")) {
                            str2 = extensionOf;
                        } else {
                            str2 = options.outMimeType;
                            fromContent = true;
                        }
                    } catch (Exception e2) {
                        str2 = extensionOf;
                    }
                }
                if (fromContent) {
                    // Example: a file named pic whose contents decode as image/png gets the
                    // extension png; with no suffix to cut, the name becomes pic.png. The new File
                    // then stands in for file in the task below.
                    String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(str2);
                    if (!TextUtils.isEmpty(extensionFromMimeType)) {
                        String name2 = file.getName();
                        String suffix = "." + extensionFromMimeType;
                        if (!TextUtils.isEmpty(name2)) {
                            int lastIndexOf = name2.lastIndexOf(46);
                            if (lastIndexOf >= 0) {
                                name2 = name2.substring(0, lastIndexOf);
                            }
                            name2 = StringUtils.concat(name2, suffix);
                        }
                        File file2 = new File(file.getParent(), name2);
                        file.renameTo(file2);
                        file = file2;
                    }
                }
                // Only an image/ type reaches BackgroundTask2; a saved file of any other type
                // falls through to the DialogDismissListener.
                if (str2.startsWith("image/")) {
                    return new BackgroundTask2(14, this, file, str2);
                }
            }
        }
        return new DialogDismissListener(12, this);
    }
}
