package app.http;

import e7.a0_2;
import e7.b0_2;
import e7.d0_2;
import e7.e0_2;
import e7.f0_2;
import e7.x_2;
import e7.z_2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds one HTTP call from a method, URL, query map, headers and an optional multipart form.
 * Every instance shares the static client below.
 */
public class HttpRequest {
    private static final b0_2 client = new b0_2().E().c(10000L, TimeUnit.MILLISECONDS).b();
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;
    private a0_2.a_2 multipartBuilder = null;

    /**
     * The query map is kept by reference and only read in buildRequest, so later changes to it
     * still apply. A null map fails there.
     */
    public HttpRequest(HttpMethod method, String url, Map<String, String> queryParams) {
        this.method = method;
        this.url = url;
        this.queryParams = queryParams;
        headers = new HashMap();
    }

    /**
     * Rebuilt on every execute2 call, so headers and form fields added before each call are
     * included.
     */
    private d0_2 buildRequest() {
        d0_2.a_2 builder = new d0_2.a_2().b(new e7.d_2.a_2().d().a());
        x_2.a_2 urlBuilder = x_2.m(url).k();
        for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
            urlBuilder = urlBuilder.a(queryParam.getKey(), queryParam.getValue());

        }
        builder = builder.h(urlBuilder.c());

        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder = builder.c(header.getKey(), header.getValue());
        }

        // If no form field or file was added, the body is null.
        a0_2.a_2 body = multipartBuilder;
        return builder.e(method.name(), body == null ? null : body.e()).a();
    }

    /**
     * Created lazily on the first form field or file.
     */
    private a0_2.a_2 getMultipartBuilder() {
        if (multipartBuilder == null) {
            multipartBuilder = new a0_2.a_2().f(a0_2.g);
        }
        return multipartBuilder;
    }

    public HttpResponse execute2() throws IOException {
        d0_2 request = buildRequest();
        f0_2 response = client.b(request).execute();
        return HttpResponse.fromResponse(response);

    }

    /**
     * A second header with the same name replaces the first.
     */
    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest addHeaderEntry(Map.Entry<String, String> header) {
        return addHeader(header.getKey(), header.getValue());
    }

    public String getMethodName() {
        return method.name();
    }

    public HttpRequest addFormField(String name, String value) {
        multipartBuilder = getMultipartBuilder().a(name, value);
        return this;
    }

    public HttpRequest addFormFile(String paramName, String fileName, String type, File file) {
        e0_2 body = e0_2.create(z_2.g(type), file);
        multipartBuilder = getMultipartBuilder().b(paramName, fileName, body);
        return this;
    }
}
