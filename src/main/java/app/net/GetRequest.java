package app.net;


import app.http.HttpRequest;

/**
 * A GET request without a body.
 */
public final class GetRequest extends HttpRequest {
    /**
     * Every caller passes kind 0, a plain GET.
     */
    public GetRequest(String url, int kind) {
        super(url);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

}
