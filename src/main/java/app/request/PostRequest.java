package app.request;


import app.http.HttpRequest;

/**
 * A POST request; its body is set in entity.
 */
public final class PostRequest extends HttpRequest {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

}
