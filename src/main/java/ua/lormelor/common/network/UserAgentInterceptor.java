/*
 * OkHttp interceptor that sets User-Agent and Accept-Language from ApiHeaders, reading the
 * device's default locale again on every request, and always sends User-Theme as dark.
 */
package ua.lormelor.common.network;

import okhttp3.Interceptor;
import okhttp3.Response;

import api.ApiHeaders;

import java.io.IOException;
import java.util.Locale;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(
                chain.request().newBuilder()
                        .header("User-Agent", ApiHeaders.getUserAgent())
                        .header("Accept-Language", ApiHeaders.getAcceptLanguage(Locale.getDefault()))
                        .header("User-Theme", "dark")
                        .build());
    }
}
