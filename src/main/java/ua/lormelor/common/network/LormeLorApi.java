/*
 * Retrofit interface that declares the client's HTTP endpoints: authentication, start settings,
 * playlists and programs, banners, favorites, plans and orders, payment cards, devices and
 * subscriptions. Retrofit builds each method into a Call from its annotations, filling path
 * placeholders from the parameters and serializing @Body arguments with its configured converter.
 * Many authentication responses come back as plain string maps rather than model classes.
 */
package ua.lormelor.common.network;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

import ua.lormelor.common.models.CasResponse;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.CostCalculationResponse;
import ua.lormelor.common.models.DeviceResponse;
import ua.lormelor.common.models.LitePrograms;
import ua.lormelor.common.models.MyIp;
import ua.lormelor.common.models.PaymentCardResponse;
import ua.lormelor.common.models.Programs;
import ua.lormelor.common.models.PromoCodeResponse;
import ua.lormelor.common.models.QrCodeResponse;
import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.TopBanners;
import ua.lormelor.common.models.TopCategoriesResponse;
import ua.lormelor.common.models.TopChannels;
import ua.lormelor.common.models.TopPrograms;
import ua.lormelor.common.models.TriolanPlanResponse;
import ua.lormelor.common.models.UserInfoResponse;
import ua.lormelor.common.models.plans.OrderResponse;
import ua.lormelor.common.models.plans.PlansResponse;

public interface LormeLorApi {

    /**
     * The credentials go as a string map in the body, and the response is read as a string map
     * too.
     */
    @POST("auth/login")
    Call<Map<String, String>> getLogin(@Body Map<String, String> loginBody);

    @POST("auth/password/new")
    Call<Void> getPasswordNew(@Body Map<String, String> passwordBody);

    @POST("auth/password/phone/new")
    Call<Void> getPhonePasswordNew(@Body Map<String, String> phoneBody);

    /**
     * This uses the same path as getRegister but discards the response body. getRegister parses
     * the body into a string map instead.
     */
    @POST("auth/register")
    Call<Void> getRegisterPhone(@Body Map<String, String> registerBody);

    @POST("auth/password/phone/reset/confirm")
    Call<Map<String, String>> resetConfirmPhone(@Body Map<String, String> phoneBody);

    @POST("auth/register/phone/confirm")
    Call<Map<String, String>> confirmPhone(@Body Map<String, String> confirmPhoneBody);

    @POST("auth/register/phone/resend")
    Call<Void> resendCode(@Body Map<String, String> resendBody);

    @POST("auth/login/firebase/jwt")
    Call<Map<String, String>> postFirebaseToken(@Body Map<String, String> tokenBody);

    @POST("auth/register")
    Call<Map<String, String>> getRegister(@Body Map<String, String> registerBody);

    @POST("auth/password/reset")
    Call<Void> getPasswordReset(@Body Map<String, String> passwordBody);

    /**
     * Provider and token fill the path segments, and Retrofit URL-encodes path values by default.
     */
    @GET("auth/{provider}/callback/token/{token}")
    Call<Map<String, String>> getOAuthCallback(@Path("provider") String provider, @Path("token") String token);

    @GET("auth/{provider}/callback/authcode/{code}")
    Call<Map<String, String>> getOAuthCodeCallback(@Path("provider") String provider, @Path("code") String code);

    @GET("auth/logout/{user_id}")
    Call<Void> logout(@Path("user_id") int user_id);

    @GET("auth/token/refresh")
    Call<Map<String, String>> getRefreshToken();

    /**
     * Connection: close asks the server to close the connection after this response instead of
     * keeping it alive.
     */
    @GET("start")
    @Headers("Connection: close")
    Call<SettingsResponse> getSettings();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL. The other endpoints resolve relative to that base path.
     */
    @GET("/auth/code/new")
    Call<QrCodeResponse> getCode();

    @POST("auth/code/confirm")
    Call<Map<String, String>> postCode(@Body RequestBody body);

    @GET
    Call<CasResponse> getCasPlay(@Url String url);

    @GET
    Call<Void> getCasTick(@Url String url);

    /**
     * Sent as a multipart body with a single part named key, while the code goes into the path.
     */
    @Multipart
    @POST("auth/code/{code}/login")
    Call<Map<String, String>> getCodeTokin(@Path("code") String code,
                                           @Part("key") RequestBody key);

    /**
     * The response is read as a map from string keys to lists of channels.
     */
    @GET("playlist")
    @Headers("Content-Type: text/plain; charset=UTF-8")
    Call<Map<String, ArrayList<Channel>>> getPlaylist();

    @GET("user/info")
    Call<UserInfoResponse> getUserInfo();


    /**
     * The set of ids is the JSON body. A LinkedHashSet keeps the order in which ids were added,
     * and a HashSet does not.
     */
    @Headers("Content-Type: application/json")
    @POST("playlist/top")
    Call<TopChannels> getTopPlaylist(@Body Set<Integer> ids);

    @Headers("Content-Type: application/json")
    @POST("playlist/categories/top")
    Call<TopCategoriesResponse> getTopCaterories(@Body Set<Integer> ids);

    @GET("banners/top")
    @Headers("Content-Type: application/json")
    Call<TopBanners> getTopBanners();

    /**
     * The module id selects which set of VOD banners is returned.
     */
    @GET("banners/vod/{module_id}")
    Call<TopBanners> getTopBannersForVod(@Path("module_id") int moduleId);

    /**
     * Adding and removing a favorite use the same path and differ only in HTTP method.
     */
    @PUT("favorite/{channel}")
    Call<Void> putChannelToFavorites(@Path("channel") int channel);

    @DELETE("favorite/{channel}")
    Call<Void> deleteChannelFromFavorites(@Path("channel") int channel);

    /**
     * The order the server receives is the set's iteration order, so the caller must pass an
     * ordered set.
     */
    @POST("favorites/order")
    Call<Void> postFavoritesOrder(@Body Set<Integer> ids);

    @GET("program/lite")
    Call<LitePrograms> getLitePrograms();

    @GET("program/full/{channel}")
    Call<Programs> getFullPrograms(@Path("channel") int channel);

    @POST("program/top")
    Call<TopPrograms> getTopPrograms(@Body Set<Integer> ids);

    @GET
    Call<MyIp> getIp(@Url String url);

    /**
     * getPlans and getTriolanPlans call the same endpoint and parse the response into different
     * model classes.
     */
    @GET("plans")
    Call<PlansResponse> getPlans();

    @GET("plans")
    Call<TriolanPlanResponse> getTriolanPlans();

    @PUT("order/{price}")
    Call<OrderResponse> putOrder(@Path("price") int price);

    /**
     * Both the price and the card alias are path segments, so an alias containing slashes gets
     * encoded.
     */
    @PUT("payment/portmone/order/{price}/{alias}")
    Call<OrderResponse> putCardOrder(@Path("price") int price, @Path("alias") String alias);

    @PUT("payment/portmone/{subscription_id}/{price_id}/{card_alias}")
    Call<OrderResponse> putSubscriptionOrder(@Path("subscription_id") int subscription, @Path("price_id") int price, @Path("card_alias") String alias);

    @GET("payment/portmone/cards")
    Call<PaymentCardResponse> getPaymentCards();

    /**
     * The alias is sent as a form field. The raw ResponseBody comes back unparsed and must be
     * closed by the caller.
     */
    @FormUrlEncoded
    @POST("payment/portmone/cards")
    Call<ResponseBody> addCard(@Field("alias") String alias);

    @DELETE("payment/portmone/cards/{alias}")
    Call<Void> delPaymentCard(@Path("alias") String cardAlias);

    /**
     * The payment is triggered with a GET whose path carries the order number and the card alias.
     */
    @GET("payment/portmone/pay/{order}/{alias}")
    Call<Void> payWithCard(@Path("order") int order, @Path("alias") String cardAlias);

    @GET("user/devices")
    Call<DeviceResponse> getDevices();

    @DELETE("user/devices/{uuid}")
    Call<Void> delDevice(@Path("uuid") String uuid);

    @POST("order/promo/{code}")
    Call<PromoCodeResponse> postPromoCode(@Path("code") String code);

    /**
     * A JSON map body is combined with the order number in the path.
     */
    @POST("order/{order}/emailpaymentlink")
    Call<Void> postEmailPayOrder(@Body Map<String, String> body, @Path("order") int order);

    @POST("payment/android/validate")
    Call<Void> postValidateAndroidIap(@Body String body);

    @GET("user/subscription/{subscription_id}/plans")
    Call<PlansResponse> getPlansForSubscription(@Path("subscription_id") int subscription_id);

    /**
     * Both the subscription and the price ids go in the path to select the cost calculation.
     */
    @GET("user/subscription/{subscription_id}/{price_id}/cost-calculation")
    Call<CostCalculationResponse> getCostCalculation(@Path("subscription_id") int subscription_id, @Path("price_id") int priceId);

    @DELETE("user/subscription/{subscription}")
    Call<Void> deleteSubscription(@Path("subscription") int subscription);

    @PUT("user/info/update")
    Call<UserInfoResponse> updateUser();
}
