/*
 * OkHttp interceptor that rebuilds each outgoing request with API headers before passing it down
 * the chain. These are a versioned Accept type, device and application identifiers, the client IP,
 * a bearer token when the session has one, and any extra headers from ApiHeaders.
 */
package ua.lormelor.common.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import api.ApiHeaders;

import java.io.IOException;
import java.util.Map;

import app.data.SessionStore;

public class HeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        // header() replaces any existing value with the same name instead of adding a second one.
        requestBuilder.header("Accept", "application/vnd.lormelor.v9+json");
        requestBuilder.header("Device-Uuid", ApiHeaders.getDeviceUuid());
        requestBuilder.header("ApplicationId", ApiHeaders.getApplicationId());
        requestBuilder.header("Client-ip", ApiHeaders.getClientIp());

        String token = SessionStore.getToken();
        // With no stored token, the request goes out without an Authorization header.
        if (token != null) requestBuilder.header("Authorization", "Bearer " + token);

        Map<String, String> additional = ApiHeaders.getExtraHeaders();
        if (additional != null) {
            // Extra headers are applied last, so one sharing a name with a header set above
            // overrides it.
            for (Map.Entry<String, String> pair : additional.entrySet()) {
                requestBuilder.header(pair.getKey(), pair.getValue());
            }
        }

        return chain.proceed(requestBuilder.build());
    }
}
