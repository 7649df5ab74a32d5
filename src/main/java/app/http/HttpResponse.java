/*
 * Wraps the result of one HTTP exchange made through an HttpRequest's HttpURLConnection. The
 * constructor reads the status code and keeps the body stream only for a 200 reply, then picks the
 * charset and unwraps gzip. A non-null errorMessage marks failure, and readString and writeToFile
 * both return early on it. Each of those readers consumes and closes the single body stream, so
 * only one of them can be used per response. getHeader goes back to the live connection.
 */
package app.http;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public final class HttpResponse
{
    /**
     * Source of the connection for getHeader. It stays null when the response is built from an
     * exception.
     */
    public HttpRequest request;
    
    public InputStream stream;
    /**
     * Taken from Content-Length, and -1 when the server did not send one.
     */
    public long contentLength;
    
    /**
     * Null means success; setErrorMessage never stores null or an empty string.
     */
    public String errorMessage;
    
    /**
     * Default used unless the Content-Type header names a charset.
     */
    public String charset = "UTF-8";
    
    public HttpResponse(HttpRequest request, String method)
        {
            try
                {
                    this.request = request;
                    
                    HttpURLConnection connection = (HttpURLConnection) request.connection;
                    
                    // Response code are int, if 404, 503 etc is returned, it will NOT thow an exception
                    int respCode = connection.getResponseCode();
                    
                    // If HEAD request, return
                    if(TextUtils.equals((TextUtils.isEmpty(method) ? "" : method).toUpperCase(), "HEAD"))
                        {
                            // A HEAD reply has no body, so this returns with stream null and no
                            // error message; only the status and headers are meaningful.
                            return;
                        }
                    
                    // Get response
                    stream = respCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : null;
                    
                    // Codes below 400, such as 204 or 302, still open a stream, but anything other
                    // than 200 is treated as failure here. For example, a 204 yields "204: " plus
                    // the server's reason phrase, and the opened body is closed unread.
                    if(respCode != HttpURLConnection.HTTP_OK || stream == null) // Not OK
                        {
                            // Set error message
                            setErrorMessage(String.format("%d: %s", respCode, connection.getResponseMessage()));
                            
                            if(stream != null)
                                {
                                    try
                                        {
                                            stream.close();
                                        }
                                    catch(IOException ignored)
                                        {
                                        }
                                }
                            
                            // Exit
                            return;
                        }
                    
                    // May be -1, which readString treats as unknown length.
                    contentLength = connection.getContentLength();
                    
                    // Only a non-empty result replaces the UTF-8 default.
                    String contentType = FileUtils.parseCharset(connection.getContentType());
                    if(!TextUtils.isEmpty(contentType))
                        {
                            charset = contentType;
                        }
                    
                    String responseEncoding = connection.getContentEncoding();
                    if(!TextUtils.isEmpty(responseEncoding))
                        {
                            // Only gzip is unwrapped; any other encoding passes through raw.
                            // GZIPInputStream reads the gzip header as it is built, so a malformed
                            // body throws here and ends up as the error message.
                            if(responseEncoding.equalsIgnoreCase("gzip"))
                                {
                                    stream = new GZIPInputStream(this.stream);
                                }
                        }
                }
            catch(IllegalStateException | IOException e)
                {
                    // IllegalStateException and I/O failures, including one thrown by
                    // getResponseCode, become the error message.
                    setErrorMessage(e.getLocalizedMessage());
                }
        }
    
    /**
     * Builds a failed response straight from an exception; request and stream stay null.
     */
    public HttpResponse(Exception e)
        {
            setErrorMessage(e.getLocalizedMessage());
        }
    
    @Nullable
    public String readString()
        {
            // Returns null for a failed response, an unsupported charset name, or a read error.
            if(errorMessage != null)
                {
                    return null;
                }
            
            InputStreamReader inputStreamReader;
            
            try
                {
                    inputStreamReader = new InputStreamReader(stream, charset);
                }
            catch(UnsupportedEncodingException ignored)
                {
                    return null;
                }
            
            try
                {
                    // The first buffer is sized to Content-Length capped at 4096 chars, or 4096
                    // when the length is unknown. For example, a length of 100 starts with 100
                    // chars.
                    long expectedLength = contentLength >= 0 ? Math.min(contentLength, 4 * 1024) : 4 * 1024;
                    
                    final int capacity = (int) expectedLength;
                    if(capacity < 0)
                        {
                            throw new IllegalArgumentException("Buffer capacity may not be negative");
                        }
                    
                    char[] buffer = new char[capacity];
                    final char[] tmp = new char[1024 * 1]; /* 1K */
                    
                    int l, total = 0;
                    
                    while((l = inputStreamReader.read(tmp)) != -1)
                        {
                            if(l < 0 || l > tmp.length)
                                {
                                    throw new IndexOutOfBoundsException();
                                }
                            
                            final int requiredSize = total + l;
                            if(requiredSize > buffer.length)
                                {
                                    // The buffer grows to the larger of double its size and
                                    // exactly what is needed. Holding 80 of 100 chars and reading
                                    // 50 more needs 130, so it grows to 200. A zero-length start
                                    // (Content-Length 0) receiving 50 chars grows to exactly 50.
                                    int newSize = Math.max(buffer.length << 1, requiredSize);
                                    char[] tmp2 = new char[newSize];
                                    System.arraycopy(buffer, 0, tmp2, 0, total);
                                    
                                    System.arraycopy(tmp, 0, tmp2, total, l);
                                    
                                    total += l;
                                    
                                    buffer = tmp2;
                                }
                            else
                                {
                                    System.arraycopy(tmp, 0, buffer, total, l);
                                    total += l;
                                }
                        }
                    
                    String s = new String(buffer, 0, total);
                    
                    // The UTF-8 decoder passes a leading byte-order mark through as U+FEFF, so it
                    // is dropped from the text.
                    if(s.length() > 0 && s.startsWith("\uFEFF")) // Remove BOM
                        {
                            s = s.substring(1);
                        }
                    
                    return s;
                }
            catch(IOException e)
                {
                    return null;
                }
            finally
                {
                    try
                        {
                            // Closing the reader also closes the body stream, so the response
                            // cannot be read a second time.
                            inputStreamReader.close();
                        }
                    catch(IOException ignored)
                        {
                        }
                }
        }
    
    public String getHeader(String name)
        {
            String header = ((HttpURLConnection) request.connection).getHeaderField(name);
            // A missing header is returned as an empty string rather than null.
            return (header == null ? "" : header);
        }
    
    public boolean isSuccess()
        {
            return errorMessage == null;
        }
    
    @SuppressWarnings("UnusedReturnValue")
    public boolean writeToFile(final File file)
        {
            if(errorMessage != null)
                {
                    return false;
                }
            
            FileOutputStream fileOutputStream;
            
            try
                {
                    fileOutputStream = new FileOutputStream(file);
                }
            catch(FileNotFoundException e)
                {
                    return false;
                }
            
            try
                {
                    final byte[] buffer = new byte[1024];
                    
                    int l;
                    while((l = stream.read(buffer)) != -1)
                        {
                            fileOutputStream.write(buffer, 0, l);
                        }
                }
            catch(IOException e)
                {
                    try
                        {
                            fileOutputStream.close();
                        }
                    catch(IOException ignored)
                        {
                        }
                    return false;
                }
            catch(Throwable t)
                {
                    try
                        {
                            fileOutputStream.close();
                        }
                    catch(IOException e)
                        {
                            return false;
                        }
                    throw t;
                }
            finally
                {
                    // Runs after success, an I/O failure or an unchecked error alike.
                    try
                        {
                            stream.close();
                        }
                    catch(IOException ignored)
                        {
                        }
                }
            
            try
                {
                    // Closing the file can still fail, and that failure is reported as false.
                    fileOutputStream.close();
                    return true;
                }
            catch(IOException e)
                {
                    return false;
                }
        }
    
    public void setErrorMessage(String errorMessage)
        {
            // A null or empty message is stored as "Unknown Error", so recording any failure
            // always makes isSuccess false.
            this.errorMessage = TextUtils.isEmpty(errorMessage) ? "Unknown Error" : errorMessage;
        }
}
