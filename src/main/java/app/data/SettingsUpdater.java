/*
 * Fetches settings from the server and hands ISP, UI, support and notification data, with the
 * server's Date header, to a listener. settingsUpdating keeps one request at a time; a bad
 * response or failure retries by calling updateSettings again, up to three retries, with
 * retryCount shared across calls and reset on success or a final error. An unknown host is
 * reported at once with code -2.
 */
package app.data;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.R;
import ua.lormelor.common.models.InternetServiceProvider;
import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.UserInterface;
import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;

import api.ApiClient;
import logging.Logger;

public class SettingsUpdater {
    /**
     * Retries made since the last success or reported error.
     */
    private static int retryCount = 0;
    private static boolean settingsUpdating = false;

    static void updateSettings(final Context context, final SettingsListener listener) {
        if (settingsUpdating) return;

        Logger.log("updateSettings %s", retryCount);
        settingsUpdating = true;

        ApiClient.getSettings(new Callback<SettingsResponse>() {

            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                // Cleared first so the retry call below is not stopped by the guard at the top.
                settingsUpdating = false;
                SettingsResponse settings = response.body();
                if ((settings != null) && (response.code() == 200)) {
                    InternetServiceProvider isp = settings.getIsp();
                    UserInterface ui = settings.getUi();
                    Support support = settings.getSupport();
                    Notifications notifications = settings.getNotifications();

                    // The header is parsed in the HTTP date form with US names in GMT.
                    String serverDataString = response.headers().get("Date");
                    DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date serverDate;
                    try {
                        serverDate = format.parse(serverDataString);
                        if (listener != null) {
                            listener.onSettingsLoaded(isp, ui, serverDate, support, notifications);
                        }
                    } catch (ParseException e) {
                        if (listener != null) {
                            Logger.log("error 0");
                            listener.onSettingsError(null, response.code());
                        }
                    }
                    // Reset even when the header did not parse.
                    retryCount = 0;
                } else {
                    if (listener != null) {
                        // With a non-null listener, each bad response below the limit adds one to
                        // retryCount and calls updateSettings again; at 3 the error is reported
                        // and the count resets. From 0 that is four requests: counts 0, 1 and 2
                        // retry, the fourth answer finds 3 and reports. A null listener gets no
                        // retry.
                        if (retryCount >= 3) {
                            Logger.log("error 1");
                            retryCount = 0;
                            listener.onSettingsError(context.getString(R.string.error_service_unavailable), response.code());
                        } else {
                            retryCount++;
                            updateSettings(context, listener);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                settingsUpdating = false;

                // Not retried; reported with code -2 and retryCount left unchanged.
                if (t instanceof UnknownHostException) {
                    if (listener != null) {
                        listener.onSettingsError(t.getMessage(), -2);
                    }
                } else if (retryCount >= 3) {
                    Logger.log("onFailure");
                    if (listener != null) {
                        if (t instanceof SocketTimeoutException) {
                            listener.onSettingsError(t.getMessage(), 0);
                        } else {
                            listener.onSettingsError(t.getMessage(), 0);
                        }
                    }
                    retryCount = 0;
                } else {
                    retryCount++;
                    updateSettings(context, listener);
                }
            }
        });
    }

    public interface SettingsListener {
        void onSettingsLoaded(InternetServiceProvider isp, UserInterface ui,
                              Date serverDate, Support support, Notifications notifications);

        void onSettingsError(String message, int responseCode);
    }
}
