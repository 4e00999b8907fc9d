/*
 * Holds the app's connectivity check. From the connection result and the data already loaded, it
 * picks a single recovery step.
 */
package network;

import android.content.Context;
import android.content.Intent;

import api.ApiErrorReporter;
import app.data.ChannelProvider;
import app.data.ProviderRepository;
import connection.BroadcastUtils;
import connection.ConnectionQualityManager;
import logging.Logger;

public class NetworkUtils {

    /**
     * Checks the connection. Offline: NoConnection. Online: loads what is missing, the settings
     * or else the channel list, or with nothing missing sends AppStateChanged.
     */
    public static void checkConnection(Context context) {
        // The result arrives asynchronously through the lambda, after checkConnection has
        // returned.
        ConnectionQualityManager.checkConnection(hasConnection -> {
            Logger.log("checkConnection %s", hasConnection);
            if (!hasConnection) {
                ApiErrorReporter.handleOffline(context);
            } else if (ProviderRepository.getState() == ProviderRepository.NOT_LOADED) {
                ProviderRepository.load(context);
            } else if (ChannelProvider.getChannels() == null) {
                ProviderRepository.update();
            } else {
                // Nothing is missing: the screens recheck the ready state and close what the lost
                // connection opened.
                BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.AppStateChanged"));
            }
        }, "NetworkUtils");
    }
}
