/*
 * Pulls one named parameter out of a "name=value" string and stores its transformed value in
 * headers under that name. Both constructor branches start with an empty map, whatever the
 * argument. A value that is missing, empty or transformed to empty leaves the map untouched, while
 * a later match for the same key replaces the earlier one.
 */
package app.http;

import android.text.TextUtils;

import java.util.HashMap;

public final class HeaderParser {
    public final HashMap headers;

    public HeaderParser(int i) {
        switch (i) {
            case 1:
                this.headers = new HashMap();
                return;
            default:
                this.headers = new HashMap();
                return;
        }
    }

    public void parseHeader(String header, String targetKey, StringTransform transformer) {
        String unquoted = null;
        if (!TextUtils.isEmpty(header)) {
            int idx = header.indexOf("=");
            if (idx >= 0) {
                String key = header.substring(0, idx);
                if (!TextUtils.isEmpty(key)) {
                    String trimmed = key.trim();
                    // The key is trimmed and lowercased before the comparison, so targetKey must
                    // be lowercase to match; " Charset =x" matches "charset". The split is at the
                    // first "=", so "a=b=c" yields the value "b=c".
                    if (!TextUtils.isEmpty(trimmed) && TextUtils.equals(trimmed.toLowerCase(), targetKey)) {
                        String value = header.substring(idx + 1);
                        if (!TextUtils.isEmpty(value)) {
                            String trimmedValue = value.trim();
                            if (!TextUtils.isEmpty(trimmedValue)) {
                                char first = trimmedValue.charAt(0);
                                // One pair of surrounding double quotes is stripped: "\"abc\""
                                // becomes abc, while "\"\"" becomes empty and is then dropped. The
                                // length check keeps a lone quote as it is.
                                if (trimmedValue.length() > 1 && first == '\"' && trimmedValue.charAt(trimmedValue.length() - 1) == '\"') {
                                    trimmedValue = trimmedValue.substring(1, trimmedValue.length() - 1);
                                }
                                if (!TextUtils.isEmpty(trimmedValue)) {
                                    unquoted = trimmedValue;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(unquoted)) {
            return;
        }
        String transformed = transformer.transform(unquoted);
        if (TextUtils.isEmpty(transformed)) {
            return;
        }
        this.headers.put(targetKey, transformed);
    }
}
