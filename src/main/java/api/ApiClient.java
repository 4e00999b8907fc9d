package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.LitePrograms;
import ua.lormelor.common.models.MyIp;
import ua.lormelor.common.models.Programs;
import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.TopBanners;
import ua.lormelor.common.models.TriolanPlanResponse;
import ua.lormelor.common.models.UserInfoResponse;
import ua.lormelor.common.network.HeadersInterceptor;
import ua.lormelor.common.network.LormeLorApi;
import ua.lormelor.common.network.UserAgentInterceptor;

import app.data.SessionStore;
import logging.Logger;

/**
 * The one Retrofit client of the app. init must run first (App.onCreate). The base URL is the
 * system property "app.api.url" when set, else the api_base_url string resource.
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static LormeLorApi api;

    public static void init(Context context) {
        String baseUrl = System.getProperty("app.api.url");
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = context.getString(R.string.api_base_url);
        }
        Logger.log("ApiClient base url %s", baseUrl);

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
                .create();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeadersInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks run on the main thread, as Retrofit does on Android by default.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        api = retrofit.create(LormeLorApi.class);

        // The stored token must be in place before the first request carries it.
        SessionStore.restore(context);
    }

    /**
     * For the calls that have no wrapper here.
     */
    public static LormeLorApi getApi() {
        return api;
    }

    static Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Upper case with ':' between the bytes, for example "aa-bb-cc-dd-ee-ff" gives
     * "AA:BB:CC:DD:EE:FF".
     */
    public static String normalizeMac(String mac) {
        return mac.replace('-', ':').toUpperCase(Locale.US);
    }

    public static void getChannels(Callback<Map<String, ArrayList<Channel>>> callback) {
        api.getPlaylist().enqueue(callback);
    }

    public static void addFavorite(int channelId, Callback<Void> callback) {
        api.putChannelToFavorites(channelId).enqueue(callback);
    }

    public static void removeFavorite(int channelId, Callback<Void> callback) {
        api.deleteChannelFromFavorites(channelId).enqueue(callback);
    }

    public static void getSettings(Callback<SettingsResponse> callback) {
        api.getSettings().enqueue(callback);
    }

    /**
     * The server answers for all channels at once, so the ids are not sent.
     */
    public static void getLitePrograms(Set<Integer> channelIds, Callback<LitePrograms> callback) {
        api.getLitePrograms().enqueue(callback);
    }

    public static void getFullPrograms(int channelId, Callback<Programs> callback) {
        api.getFullPrograms(channelId).enqueue(callback);
    }

    /**
     * The server answers with all banners, so the ids are not sent; TopBannersManager filters by
     * channel.
     */
    public static void fetchTopBanners(Set<Integer> channelIds, Callback<TopBanners> callback) {
        api.getTopBanners().enqueue(callback);
    }

    public static void fetchPlans(Callback<TriolanPlanResponse> callback) {
        api.getTriolanPlans().enqueue(callback);
    }

    public static void getMyIp(String url, Callback<MyIp> callback) {
        api.getIp(url).enqueue(callback);
    }

    public static void getUserInfo(Callback<UserInfoResponse> callback) {
        api.getUserInfo().enqueue(callback);
    }

    public static void login(Map<String, String> params, Callback<Map<String, String>> callback) {
        api.getLogin(params).enqueue(callback);
    }

    public static void register(Map<String, String> params, Callback<Map<String, String>> callback) {
        api.getRegister(params).enqueue(callback);
    }
}
