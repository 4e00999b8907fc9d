/*
 * Holds the status code, the headers and the whole body text of a finished OkHttp response, so
 * callers can read them after the call is done.
 */
package app.http;

import okhttp3.Headers;
import okhttp3.Response;

import java.io.IOException;

public class HttpResponse {
    private Headers headers;
    private int code;
    private String body;

    HttpResponse(int code, String body, Headers headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    /**
     * The body is read once into a String here. It stays null when response.body() returns null.
     */
    static HttpResponse fromResponse(Response response) throws IOException {
        String body = null;
        if (response.body() != null) {
            body = response.body().string();
        }
        return new HttpResponse(response.code(), body, response.headers());
    }

    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String header(String name) {
        // Header lookup ignores case and returns the last value for the name, or null if it is
        // absent.
        return headers.get(name);
    }
}
