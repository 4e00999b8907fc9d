package api;

import android.content.Context;
import android.content.Intent;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Response;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.APIError;

import connection.BroadcastUtils;
import logging.Logger;

/**
 * Turns failed API answers into the app's broadcasts: TooManyDevices (HTTP 429),
 * IsNotUtelsNetwork (HTTP 403, the service answers only inside the provider's network),
 * GlobalError (anything else) and NoConnection.
 */
public class ApiErrorReporter {

    public static boolean isTooManyDevices(Response<?> response) {
        return response != null && response.code() == 429;
    }

    private static boolean isNotProviderNetwork(Response<?> response) {
        return response != null && response.code() == 403;
    }

    /**
     * The tag names the failed call in the log only.
     */
    public static void reportError(Context context, Response<?> response, String tag) {
        Logger.log("reportError %s: %s", tag, response.code());
        if (isTooManyDevices(response)) {
            BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.TooManyDevices"));
            return;
        }
        if (isNotProviderNetwork(response)) {
            BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.IsNotUtelsNetwork"));
            return;
        }

        APIError error = parseError(response);
        sendGlobalError(context, response.code(), error != null ? error.getMessage() : null);
    }

    /**
     * A request failed while the connection works: the service itself is not answering.
     */
    public static void handleOnline(Context context) {
        sendGlobalError(context, 0, null);
    }

    public static void handleOffline(Context context) {
        BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.NoConnection"));
    }

    /**
     * The title is the generic error title; a null message becomes the service-unavailable text.
     */
    public static void sendGlobalError(Context context, int code, String message) {
        Intent intent = new Intent("triolan.Broadcast.GlobalError");
        intent.putExtra("triolan.Broadcast.Extra.ErrorCode", code);
        intent.putExtra("triolan.Broadcast.Extra.ErrorText", context.getString(R.string.error_title));
        intent.putExtra("triolan.Broadcast.Extra.ErrorMessage",
                message != null ? message : context.getString(R.string.error_service_unavailable));
        BroadcastUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * Reads the error body as {"message": ..., "status": ...}. Gives null when there is no body or
     * it does not parse. The body can be read only once.
     */
    public static APIError parseError(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null || ApiClient.getRetrofit() == null) return null;
        try {
            return ApiClient.getRetrofit()
                    .<APIError>responseBodyConverter(APIError.class, new Annotation[0])
                    .convert(errorBody);
        } catch (Exception e) {
            Logger.log("parseError %s", e);
            return null;
        }
    }
}
