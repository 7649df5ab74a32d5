/*
 * Turns queued key/value pairs into an application/x-www-form-urlencoded body that is produced
 * lazily, one byte per read(). addParam queues a pair, and read() polls pairs in order. For each
 * pair it first emits the encoded key as "key=", with a leading "&" after the first pair, then the
 * value URL-encoded in slices of at most 4092 chars. buffer and bufferPos hold the bytes not yet
 * returned, currentValue and offset track progress through the current value, and count drives the
 * separator.
 */
package app.http;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

public final class FormUrlEncodedInputStream extends InputStream {
    public byte[] buffer;
    public int count = 0;
    public int bufferPos = 0;
    public final LinkedList params = new LinkedList();
    public String currentValue = null;
    public int offset = 0;

    public final void addParam(String k, String v) {
        this.params.offer(Pair.create(k, v));
    }

    @Override // java.io.InputStream
    public final int read() throws UnsupportedEncodingException {
        byte[] bArr = this.buffer;
        // Once the current buffer is used up it is dropped so that the next branch refills it.
        if (bArr != null && this.bufferPos >= bArr.length) {
            this.buffer = null;
        }
        if (this.buffer == null) {
            String str = this.currentValue;
            if (str == null) {
                Pair pair = (Pair) this.params.poll();
                if (pair == null) {
                    return -1;
                }
                StringBuilder sb = new StringBuilder();
                // Only the first emitted pair lacks the separator: with pairs (a,1) and (b,2), the
                // key buffers are "a=" and "&b=".
                sb.append(this.count == 0 ? "" : "&");
                sb.append(URLEncoder.encode((String) pair.first, "UTF-8"));
                sb.append("=");
                this.buffer = sb.toString().getBytes();
                this.bufferPos = 0;
                this.count++;
                this.currentValue = (String) pair.second;
                this.offset = 0;
            } else {
                // The value is encoded in chunks so that the buffer stays small.
                int min = Math.min(this.offset + 4092, str.length());
                // If a slice would end on a high surrogate, it is cut one char earlier so the pair
                // is encoded together rather than split across two URLEncoder calls.
                if (min < str.length() && Character.isHighSurrogate(str.charAt(min - 1))) min--;
                int i = this.offset;
                if (i != min) {
                    this.buffer = URLEncoder.encode(this.currentValue.substring(i, min), "UTF-8").getBytes();
                    this.bufferPos = 0;
                    this.offset = min;
                } else {
                    // The value is finished, so the code moves to the next pair. An empty value
                    // has min equal to 0, so it lands here at once, and the pair emits just "k=".
                    this.currentValue = null;
                    return read();
                }
            }
        }
        byte[] bArr2 = this.buffer;
        int i2 = this.bufferPos;
        this.bufferPos = i2 + 1;
        // URLEncoder output, "=" and "&" are all ASCII, so every returned byte is 0..127 and can
        // never be confused with the -1 end marker.
        return bArr2[i2];
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr) throws IOException {
        return read(bArr, 0, bArr.length);
    }

    @Override // java.io.InputStream
    public final int read(byte[] b, int off, int len) throws IOException {
        b.getClass();
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        // After the argument checks, InputStream's default bulk read fills the array by calling
        // read() once per byte.
        return super.read(b, off, len);
    }
}
