/*
 * Advertises an HTTP service under the app's name on a fixed port through NsdManager. start builds
 * the service record and registers it with a listener that only logs the outcome, and stop
 * unregisters through that same listener. The listener field also serves as the started flag, so
 * stop before any start does nothing.
 */
package bonjour;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import logging.Logger;
import ua.utels.tv.tv.R;

/**
 * Announces the TV's sign-in server (BonjourFragment's HTTP server on getDefaultPort()) on the
 * local network through Android's NsdManager, so that a phone on the same network can find it.
 */
public class BonjourService {

    /**
     * The advertised port. The HTTP server must listen on this same port, which getDefaultPort
     * exposes.
     */
    private static final int DEFAULT_PORT = 8089;
    private static final String SERVICE_TYPE = "_http._tcp.";

    private final Context context;
    private NsdManager nsdManager;
    private NsdManager.RegistrationListener registrationListener;

    public BonjourService(Context context) {
        this.context = context;
    }

    public static int getDefaultPort() {
        return DEFAULT_PORT;
    }

    /**
     * Registration is asynchronous: start returns at once, and success or failure reaches only the
     * log, through the listener.
     */
    public void start() {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(context.getString(R.string.app_name));
        serviceInfo.setServiceType(SERVICE_TYPE);
        serviceInfo.setPort(DEFAULT_PORT);

        registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo info) {
                // Logs the name the system reports, which NsdManager may have changed from the
                // requested one to avoid a clash on the network.
                Logger.log("service registered: %s", info.getServiceName());
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                Logger.log("service registration failed: %s", errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo info) {
                Logger.log("service unregistered");
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
                Logger.log("service unregistration failed: %s", errorCode);
            }
        };

        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    }

    /**
     * BonjourFragment stops the service both once the user is known and on pause, so a second
     * stop does nothing.
     */
    public void stop() {
        if (registrationListener == null) {
            return;
        }
        // NsdManager identifies the registration by the listener object, so this must be the one
        // passed to registerService.
        nsdManager.unregisterService(registrationListener);
        registrationListener = null;
    }
}
