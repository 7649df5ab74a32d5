/*
 * Builds a request body that is either URL-encoded form text or JSON. The list constructor joins
 * FormField pairs as name=value with '&' under the form content type. The Dict constructor sends
 * dict.toString() as application/json.
 */
package app.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.entity.TextEntity;
import app.form.FormField;
import app.json.Dict;

public final class FormEntity extends TextEntity {
    /**
     * Each name and value is encoded with URLEncoder in UTF-8, so a space becomes '+', and a null
     * value gives an empty value. Pairs (q, 'a b') and (x, null) give 'q=a+b&x='. An empty list
     * gives ''.
     */
    private static String buildFormBody(ArrayList params) {
        StringBuilder sb = new StringBuilder();

        for (Object param : params) {
            FormField pair = (FormField) param;
            String encodedName;
            try {
                encodedName = URLEncoder.encode(pair.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // Java requires UTF-8 support, so this wrap is not reached with the 'utf-8' name.
                throw new IllegalArgumentException(e);
            }

            String encodedValue = "";
            if (pair.value != null) {
                try {
                    encodedValue = URLEncoder.encode(pair.value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(encodedName);
            sb.append("=");
            sb.append(encodedValue);
        }

        return sb.toString();
    }

    public FormEntity(ArrayList params) throws UnsupportedEncodingException {
        super(buildFormBody(params), "utf-8");
        setStringBody("application/x-www-form-urlencoded");
    }

    public FormEntity(Dict dict) throws UnsupportedEncodingException {
        super(dict.toString(), "UTF-8");
        setStringBody("application/json");
    }
}
