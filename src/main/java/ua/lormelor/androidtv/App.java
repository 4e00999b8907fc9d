/*
 * Sets up process-wide API headers at startup and owns a global "app ready" flag. A receiver for
 * in-app broadcasts resets caches, starts reloads and recomputes that flag. updateReadyState walks
 * the loaders in a fixed order, and setAppReady broadcasts AppStateChanged only when the value
 * actually flips. setAppReady reaches the context through the static instance, so it works only
 * after onCreate has run.
 */
package ua.lormelor.androidtv;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiHeaders;
import app.data.ChannelProvider;
import app.data.ChannelsStore;
import app.data.IpManager;
import app.data.LiteProgramCache;
import app.data.PaymentTypeHolder;
import app.data.ProviderRepository;
import app.data.SessionStore;
import app.data.TopBannersManager;
import app.util.LocaleHelper;
import connection.BroadcastUtils;
import logging.Logger;

import ua.lormelor.common.models.plans.PaymentGateway;

public class App extends Application {

    private static App instance;
    /**
     * Process-wide and false until updateReadyState finds every required source loaded.
     */
    private static boolean appIsReady;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A locale-wrapped context makes reloads fetch localized data. It falls back to the
            // plain application context when wrapping yields null.
            Context ctx = LocaleHelper.wrapWithLocale(getApplicationContext());
            if (ctx == null) {
                ctx = getApplicationContext();
            }
            switch (action) {
                case "triolan.Broadcast.ChannelsUpdated":
                    Logger.log("CHANNELS_UPDATED");
                    // Caches are emptied before the ready state is recomputed. The banner and
                    // program reloads start only after that recomputation.
                    ChannelsStore.clear();
                    LiteProgramCache.reset();
                    updateReadyState();
                    TopBannersManager.updateTopBanners(ctx);
                    LiteProgramCache.updateLitePrograms(ctx);
                    break;

                // Per-user data is dropped here, but the ready state is not recomputed.
                case "triolan.Broadcast.UserChanged":
                    ChannelProvider.clear();
                    TopBannersManager.clearTopBanners();
                    ProviderRepository.reset();
                    Logger.log("APP USER_CHANGED");
                    break;
                case "triolan.Broadcast.IspHasChanged":
                    Logger.log("ISP_HAS_CHANGED");
                    // The IP refresh is requested before the ready check. The check then reads
                    // whatever IpManager.getIp currently returns.
                    IpManager.refreshIp(ctx);
                    App.updateReadyState();
                    break;
                // A finished program or banner load only needs a readiness recheck.
                case "triolan.Broadcast.LiteProgramUpdated":
                    updateReadyState();
                    break;
                case "triolan.Broadcast.TopBannersUpdated":
                    updateReadyState();
                    break;
                case "triolan.Broadcast.IpUpdated":
                    Logger.log("IP_UPDATED");
                    // A new IP triggers a session refresh.
                    SessionStore.refreshSession(ctx);
                    break;
            }
        }
    };

    public static boolean isAppReady() {
        return appIsReady;
    }

    public static App getInstance() {
        return instance;
    }

    public static String getAppLabel(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Returns the version code as a string. It returns an empty string when the package lookup
     * fails.
     */
    public static String getVersionCode(Context context) {
        try {
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Actions in this filter that have no case in the receiver's switch arrive and have no effect.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserChanged");
        filter.addAction("triolan.Broadcast.JWTUpdated");
        filter.addAction("triolan.Broadcast.IspHasChanged");
        filter.addAction("triolan.Broadcast.ChannelsUpdated");
        filter.addAction("triolan.Broadcast.TopChannelsUpdated");
        filter.addAction("triolan.Broadcast.LiteProgramUpdated");
        filter.addAction("triolan.Broadcast.TopBannersUpdated");
        filter.addAction("triolan.Broadcast.IpUpdated");
        // On Tiramisu and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(updateReceiver, filter);
        }
    }

    /**
     * Every call is logged. Example: false to true sends AppStateChanged, but true to true sends
     * nothing.
     */
    public static void setAppReady(boolean appReady) {
        boolean oldStatus = appIsReady;
        appIsReady = appReady;
        Logger.log("Set AppIsReady: %b", appReady);
        if (oldStatus != appIsReady) {
            BroadcastUtils.sendBroadcastSafely(getInstance().getApplicationContext(), new Intent("triolan.Broadcast.AppStateChanged"));
        }
    }

    /**
     * The checks run in order, and the first failing one marks the app not ready. An incorrect
     * clock marks it ready before the banner check, so banners are not required in that case.
     */
    public static void updateReadyState() {
        if (ProviderRepository.getState() == ProviderRepository.NOT_LOADED) {
            Logger.log("settings are not loaded");
            App.setAppReady(false);
            return;
        }

        if (ChannelProvider.getChannels() == null) {
            Logger.log("no ChannelProvider");
            App.setAppReady(false);
            return;
        }

        if (IpManager.getIp() == null) {
            Logger.log("no IP");
            App.setAppReady(false);
            return;
        }

        if (!ProviderRepository.isTimeCorrect()) {
            Logger.log("Time is incorrect - app is ready");
            App.setAppReady(true);
            return;
        }

        if (TopBannersManager.getAllBanners() == null) {
            Logger.log("no TopBannerProvider");
            App.setAppReady(false);
            return;
        }

        Logger.log("App seems to be loaded");
        App.setAppReady(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseAnalytics.getInstance(this);
        // Set early, because setAppReady reaches the context through getInstance.
        instance = this;
        Context ctx = getApplicationContext();
        ApiClient.init(ctx);
        ApiHeaders.setAppName(getAppLabel(ctx));
        ApiHeaders.setVersionCode(getVersionCode(ctx));
        ApiHeaders.setVersionName(getVersionName(ctx));
        ApiHeaders.setPlatform("TV");
        ApiHeaders.setAccept("application/vnd.lormelor.v9+json");
        ApiHeaders.setDeviceId(Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID));
        ApiHeaders.setClient("tv");
        ApiHeaders.setBuild(Build.DISPLAY);
        // Width and height in pixels joined by "x", for example "1920x1080".
        ApiHeaders.setScreenSize(getApplicationContext().getResources().getDisplayMetrics().widthPixels + "x" + getApplicationContext().getResources().getDisplayMetrics().heightPixels);
        ApiHeaders.setPackageName("ua.utels.tv.tv");
        // Holds a header only for each interface whose MAC address could be read. Each value is
        // normalized and trimmed.
        Map<String, String> xh = new HashMap<>();

        String macEth = ApiHeaders.getMacAddress("eth0");
        if (macEth != null) {
            xh.put("Device-Mac-Eth", ApiClient.normalizeMac(macEth).trim());
        }
        String macWlan = ApiHeaders.getMacAddress("wlan0");
        if (macWlan != null) {
            xh.put("Device-Mac-Wlan", ApiClient.normalizeMac(macWlan).trim());
        }
        // Extra headers are set only when at least one MAC address was found.
        if (xh.size() > 0) {
            ApiHeaders.setExtraHeaders(xh);
        }

        PaymentTypeHolder.setPaymentTypes(Arrays.asList(PaymentGateway.Type.ANDROID, PaymentGateway.Type.WEB));
        // The receiver is registered last, after every header is in place.
        registerUpdateReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the receiver that registerUpdateReceiver added in onCreate.
        unregisterReceiver(updateReceiver);
        Logger.log("onTerminate fired");
    }
}
