package app.upload;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import app.http.FileUtils;
import app.net.GetRequest;

/**
 * Works out the name a download is saved under (StorageUploadCallback, off the UI thread). When
 * the page gave no Content-Disposition, the server's response headers are asked for, sent as the
 * page would send them; the body is not read. A data: URL, or a failed request, keeps what the
 * page gave.
 */
public final class UploadRequest implements Callable {
    public final String url;
    public final String contentDisposition;
    public final String mimeType;
    public final String pageUrl;
    public final String userAgent;

    public UploadRequest(String url, String contentDisposition, String mimeType, String pageUrl, String userAgent) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.pageUrl = pageUrl;
        this.userAgent = userAgent;
    }

    @Override
    public final Object call() {
        String disposition = contentDisposition;
        String mime = mimeType;
        if (TextUtils.isEmpty(disposition)) {
            GetRequest request = new GetRequest(url, 0);
            HttpURLConnection connection = (HttpURLConnection) request.connection;
            if (connection != null) {
                try {
                    request.setHeader("User-Agent", userAgent);
                    if (pageUrl != null) {
                        request.setHeader("Referer", pageUrl);
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        disposition = connection.getHeaderField("Content-Disposition");
                        String type = connection.getContentType();
                        if (TextUtils.isEmpty(mime) && type != null) {
                            // "text/html; charset=utf-8" gives "text/html".
                            mime = type.replaceFirst(";.*", "").trim();
                        }
                    }
                } catch (Exception e) {
                    // The name comes from what the page gave.
                } finally {
                    connection.disconnect();
                }
            }
        }
        return FileUtils.buildFileName(url, disposition, FileUtils.extensionForMime(mime), "downloadfile");
    }
}
