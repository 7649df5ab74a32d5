package com.seldetra.common.connect;

import android.util.Base64;

import app.http.AppUtils;
import app.http.FormEntity;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.json.Dict;
import app.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Client of the Connect service, which hands items on to the user's web apps: POST
 * {BASE_URL}{feature} with the app, the feature's options and the item, once per app. The service's
 * host is a placeholder.
 */
public final class ConnectClient {
    public static final String BASE_URL = "https://connect.vendor.example/connect/";

    public static final class Holder {
        static final ConnectClient INSTANCE = new ConnectClient();

        public static ConnectClient getInstance() {
            return INSTANCE;
        }
    }

    /** Text (a title or a message) and a URL, which may be null. */
    public final ResultTask send(String feature, List<String> targets, Dict options, String text, String url) {
        Dict item = new Dict();
        item.putString("text", text);
        if (url != null) {
            item.putString("url", url);
        }
        return post(feature, targets, options, item);
    }

    /** An image file, sent in base64. */
    public final ResultTask save(List<String> targets, Dict options, String fileName, byte[] image) {
        Dict item = new Dict();
        item.putString("name", fileName);
        item.putString("image", Base64.encodeToString(image, Base64.NO_WRAP));
        return post("save", targets, options, item);
    }

    private ResultTask post(String feature, List<String> targets, Dict options, Dict item) {
        ResultTask result = new ResultTask();
        for (String app : targets) {
            Dict body = new Dict();
            body.putString("app", app);
            body.put("options", options == null ? new Dict() : options);
            body.put("item", item);
            PostRequest request = new PostRequest(BASE_URL + feature);
            try {
                request.entity = new FormEntity(body);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
            HttpResponse response = ViewUtils2.execute(request, AppUtils.getUserAgent());
            (response.isSuccess() ? result.sent : result.failed).add(app);
        }
        return result;
    }
}
