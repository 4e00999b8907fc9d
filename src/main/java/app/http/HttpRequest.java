/*
 * Wraps OkHttp so a caller can describe one request (method, URL, query parameters, headers and
 * optional multipart form fields or files) and run it synchronously. The builder methods only
 * record state in the instance, and buildRequest turns that state into a fresh OkHttp Request each
 * time execute is called. The response is handed to HttpResponse, which reads the body into a
 * String. Every instance sends its calls through one static client.
 */
package app.http;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequest {
    /**
     * Shared by every HttpRequest, so all calls reuse one connection pool and the 10-second
     * connect timeout.
     */
    private static final OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10000L, TimeUnit.MILLISECONDS).build();
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;
    /**
     * Stays null until the first form field or file is added; null means the request is sent with
     * no body.
     */
    private MultipartBody.Builder multipartBuilder = null;

    /**
     * The query parameter map is stored as given and read at each build, so it must not be null,
     * and later changes to it reach the next execute.
     */
    public HttpRequest(HttpMethod method, String url, Map<String, String> queryParams) {
        this.method = method;
        this.url = url;
        this.queryParams = queryParams;
        headers = new HashMap();
    }

    /**
     * Rebuilt on every execute call, so headers and form fields added before each call are
     * included.
     */
    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build());
        // HttpUrl.parse returns null for a string it cannot parse, so an invalid url fails here
        // with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
            urlBuilder = urlBuilder.addQueryParameter(queryParam.getKey(), queryParam.getValue());

        }
        builder = builder.url(urlBuilder.build());

        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder = builder.addHeader(header.getKey(), header.getValue());
        }

        MultipartBody.Builder body = multipartBuilder;
        // OkHttp rejects a null body for methods such as POST and PUT and rejects any body for GET
        // or HEAD, so the form calls must match the method.
        return builder.method(method.name(), body == null ? null : body.build()).build();
    }

    private MultipartBody.Builder getMultipartBuilder() {
        if (multipartBuilder == null) {
            multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return multipartBuilder;
    }

    public HttpResponse execute() throws IOException {
        Request request = buildRequest();
        // Blocks the calling thread until the response arrives and throws IOException on network
        // failure.
        Response response = client.newCall(request).execute();
        return HttpResponse.fromResponse(response);

    }

    public HttpRequest addHeader(String name, String value) {
        // A repeated name replaces the earlier value, so only the last value for a name is sent.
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
        multipartBuilder = getMultipartBuilder().addFormDataPart(name, value);
        return this;
    }

    public HttpRequest addFormFile(String paramName, String fileName, String type, File file) {
        // MediaType.parse returns null for a type string it cannot parse, and the part is then
        // sent without a content type.
        RequestBody body = RequestBody.create(MediaType.parse(type), file);
        multipartBuilder = getMultipartBuilder().addFormDataPart(paramName, fileName, body);
        return this;
    }
}
