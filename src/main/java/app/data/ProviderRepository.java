package app.data;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ua.lormelor.common.models.InternetServiceProvider;
import ua.lormelor.common.models.UserInterface;
import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;

import api.ApiErrorReporter;
import app.util.LocaleHelper;
import connection.BroadcastUtils;
import connection.ConnectionQualityManager;
import logging.Logger;

/**
 * The provider settings from GET start (through SettingsUpdater) and the server time check. A
 * load ends in IspHasChanged, which makes App refresh the IP. The channel list is loaded once the
 * IP is known: here when it already is, else from SessionStore.refreshSession after IpUpdated.
 */
public class ProviderRepository {

    public static final int NOT_LOADED = 0;
    public static final int LOADED = 1;

    /**
     * A server clock further off the device clock than this counts as incorrect time.
     */
    private static final long MAX_TIME_DIFFERENCE = TimeUnit.MINUTES.toMillis(5);

    private static int state = NOT_LOADED;
    private static boolean loading = false;
    private static Context appContext;

    private static InternetServiceProvider provider;
    private static boolean timeCorrect = true;

    private static final SettingsUpdater.SettingsListener settingsListener = new SettingsUpdater.SettingsListener() {
        @Override
        public void onSettingsLoaded(InternetServiceProvider isp, UserInterface ui, Date serverDate,
                                     Support support, Notifications notifications) {
            loading = false;
            // Released while the request ran: the answer is dropped.
            if (appContext == null) return;

            provider = isp;
            timeCorrect = Math.abs(serverDate.getTime() - System.currentTimeMillis()) < MAX_TIME_DIFFERENCE;
            state = LOADED;
            Logger.log("settings loaded, time correct %s", timeCorrect);

            BroadcastUtils.sendBroadcastSafely(localized(), new Intent("triolan.Broadcast.IspHasChanged"));
            // An unchanged IP sends no IpUpdated, so with a known IP the channels load here.
            if (IpManager.getIp() != null) {
                update();
            }
        }

        @Override
        public void onSettingsError(String message, int responseCode) {
            loading = false;
            if (appContext == null) return;
            Logger.log("settings error %s: %s", responseCode, message);

            final Context context = localized();
            if (responseCode <= 0) {
                // No answer at all: the connection decides between NoConnection and GlobalError.
                ConnectionQualityManager.checkConnection(hasConnection -> {
                    if (hasConnection) {
                        ApiErrorReporter.handleOnline(context);
                    } else {
                        ApiErrorReporter.handleOffline(context);
                    }
                }, "ProviderRepository");
            } else {
                ApiErrorReporter.sendGlobalError(context, responseCode, message);
            }
        }
    };

    private static Context localized() {
        return LocaleHelper.wrapWithLocale(appContext);
    }

    public static int getState() {
        return state;
    }

    public static boolean isReady() {
        return state == LOADED;
    }

    public static boolean isTimeCorrect() {
        return timeCorrect;
    }

    public static InternetServiceProvider currentProvider() {
        return provider;
    }

    /**
     * Requests the settings unless they are loaded or a request is running.
     */
    public static void load(Context context) {
        appContext = context.getApplicationContext();
        if (state == LOADED || loading) return;
        loading = true;
        Logger.log("load settings");
        SettingsUpdater.updateSettings(localized(), settingsListener);
    }

    /**
     * Reloads the channel list with the context of the last load.
     */
    public static void update() {
        ChannelProvider.loadChannels(localized());
    }

    /**
     * Forgets the settings and loads them again when a load has run before.
     */
    public static void reset() {
        Logger.log("reset");
        clearSettings();
        if (appContext != null) {
            load(appContext);
        }
    }

    /**
     * Forgets the settings and the context; the next load starts over.
     */
    public static void release() {
        Logger.log("release");
        clearSettings();
        appContext = null;
    }

    private static void clearSettings() {
        state = NOT_LOADED;
        provider = null;
        timeCorrect = true;
    }
}
