package app.http;

import e7.f0_2;
import e7.w_2;

import java.io.IOException;

public class HttpResponse {
    private w_2 headers;
    private int code;
    private String body;

    HttpResponse(int code, String body, w_2 headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    /**
     * The body is read once into a String here. It stays null when response.a() returns null.
     */
    static HttpResponse fromResponse(f0_2 response) throws IOException {
        String body = null;
        if (response.a() != null) {
            body = response.a().string();
        }
        return new HttpResponse(response.m(), body, response.D());
    }

    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String header(String name) {
        return headers.g(name);
    }
}
