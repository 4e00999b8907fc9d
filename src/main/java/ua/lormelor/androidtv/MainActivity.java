/*
 * Main TV screen: hosts the browse fragment beneath a splash, a debt view and an exit dialog. A
 * receiver maps app broadcasts to UI states such as the splash or error, a no-connection dialog, a
 * service-only dialog and the devices screen. checkReady runs on create, on resume and on
 * AppStateChanged; when the app is ready, the splash fades after a delay and any unpaid debt is
 * shown. A language change reloads data and recreates the activity, and attachBaseContext applies
 * the new locale.
 */
package ua.lormelor.androidtv;

import app.dialogs.ConnectingFragment;
import app.dialogs.ServiceOnlyFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import api.ApiHeaders;
import app.data.ChannelProvider;
import app.data.IpManager;
import app.data.ProviderRepository;
import app.data.SessionStore;
import app.data.TopBannersManager;
import app.util.LocaleHelper;
import connection.ConnectivityMonitor;
import logging.Logger;
import network.NetworkUtils;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.settings.DevicesActivity;
import ua.lormelor.androidtv.widget.DeptView;
import ua.lormelor.androidtv.widget.ExitConfirtationDlg;
import ua.lormelor.androidtv.widget.SplashScreen;
import ua.lormelor.common.models.User;

public class MainActivity extends TimeTickActivity {

    /**
     * Created in onCreate. onBackPressed reads its header state and rowSelected.
     */
    MainFragment browseFragment;

    /**
     * These views are null until ButterKnife.bind in onCreate fills them through
     * MainActivity_ViewBinding.
     */
    @BindView(R.id.splash) SplashScreen splash;
    @BindView(R.id.exit_confirmation_dlg) ExitConfirtationDlg exitConfirtationDlg;
    @BindView(R.id.dept_view) DeptView deptView;
    /**
     * Non-null while a dialog is shown and not yet dismissed. onBackPressed treats non-null as a
     * reason to finish.
     */
    ConnectingFragment noConnectionDialog;
    /**
     * Holds the delayed splash and check runnables. onDestroy clears it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ServiceOnlyFragment serviceOnlyDialog;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.log("BroadcastReceiver onReceive action %s", action);
            switch (action) {
                case "triolan.Broadcast.IspHasChanged":
                    Logger.log("ISP_HAS_CHANGED");
                    break;
                case "triolan.Broadcast.ChannelsUpdated":
                    Logger.log("CHANNELS_UPDATED");
                    break;
                case "triolan.Broadcast.UserChanged":
                    Logger.log("USER_CHANGED");

                    // The service-only dialog is closed only once a user is present.
                    if (SessionStore.getUser() != null) {
                        hideServiceOnlyDialog();
                    }
                    break;
                case "triolan.Broadcast.LanguageChanged":
                    // Marked not ready first, so an AppStateChanged broadcast brings the splash
                    // back during the reload. The language header is set before the loads so their
                    // requests carry the new language.
                    App.setAppReady(false);
                    ApiHeaders.setLanguage(LocaleHelper.getLanguageCode(MainActivity.this));
                    ChannelProvider.clear();
                    TopBannersManager.clearTopBanners();
                    Context localizedContext = LocaleHelper.wrapWithLocale(MainActivity.this);
                    if (localizedContext == null) {
                        localizedContext = MainActivity.this;
                    }
                    ChannelProvider.loadChannels(localizedContext);
                    TopBannersManager.updateTopBanners(localizedContext);

                    // Rebuilds the UI, and attachBaseContext applies the new locale.
                    recreate();
                    break;
                case "triolan.Broadcast.AppStateChanged":
                    Logger.log("APP_STATE_CHANGED");
                    checkReady();
                    break;
                case "triolan.Broadcast.TooManyDevices":
                    openDevices();
                    break;
                case "triolan.Broadcast.IsNotUtelsNetwork":
                    showServiceOnlyDialog(false);
                    break;
                case "triolan.Broadcast.GlobalError":
                    Logger.log("GLOBAL_ERROR");
                    int code = intent.getIntExtra("triolan.Broadcast.Extra.ErrorCode", 0);
                    String title = intent.getStringExtra("triolan.Broadcast.Extra.ErrorText");
                    String message = intent.getStringExtra("triolan.Broadcast.Extra.ErrorMessage");

                    // The title and message are null when the broadcast lacks those extras.
                    splash.showError(title, message);
                    showSplash();
                    break;
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    Logger.log("CONNECTIVITY_CHANGE");
                    NetworkUtils.checkConnection(MainActivity.this);
                    break;
                case "triolan.Broadcast.NoConnection":
                    Logger.log("NO_CONNECTION");
                    showNoConnection();
                    break;
            }
        }
    };

    private void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.AppStateChanged");
        filter.addAction("triolan.Broadcast.ChannelsUpdated");
        filter.addAction("triolan.Broadcast.IspHasChanged");
        filter.addAction("triolan.Broadcast.GlobalError");
        filter.addAction("triolan.Broadcast.NoConnection");
        filter.addAction("triolan.Broadcast.PlansUpdated");
        filter.addAction("triolan.Broadcast.UserChanged");
        filter.addAction("triolan.Broadcast.IsNotUtelsNetwork");
        filter.addAction("triolan.Broadcast.TooManyDevices");
        filter.addAction("triolan.Broadcast.LanguageChanged");
        // This is a system broadcast, so it is still delivered under RECEIVER_NOT_EXPORTED.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(eventReceiver, filter);
        }
    }

    /**
     * Static, so it survives activity recreation. It is read from preferences only on a fresh
     * create.
     */
    private static boolean startupDefault;

    private void decideStartupActivity() {
        Logger.log("decideStartupActivity");
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final String defaultKey = "ua.lormelor.androidtv.settings.startup_screen_pref_key";
        // An unset preference reads as 5002, so the default screen is the startup screen.
        final int defLauncher = pref.getInt(defaultKey, 5002);
        setDefaultStartup(defLauncher == 5002);
    }

    private void hideNoConnection() {
        Logger.log("hideNoConnection");
        if (noConnectionDialog != null) {
            noConnectionDialog.dismiss();
        }
        // Cleared so the next showNoConnection creates a fresh dialog and back handling no longer
        // treats it as open.
        noConnectionDialog = null;
    }

    private void hideServiceOnlyDialog(){
        if (serviceOnlyDialog!=null){
            serviceOnlyDialog.dismiss();
        }
        serviceOnlyDialog=null;
    }

    private void hideSplash(boolean isAnimated) {
        if (!isAnimated) {
            splash.setVisibility(View.GONE);
            return;
        }
        // The fade leaves alpha at 0. This is why showSplash resets alpha to 1.
        splash.animate()
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        splash.setVisibility(View.GONE);
                    }
                });
    }

    private void checkReady() {
        Logger.log("ifReady");
        if (App.isAppReady()) {
            Logger.log("ifReady appIsReady");
            // The fade is scheduled only while the splash is still visible. onAppReady rechecks
            // readiness after 1200 ms, since the state may change in the meantime.
            if (splash.getVisibility() != View.GONE) {
                uiHandler.postDelayed(this::onAppReady, 1200);
            }
            hideNoConnection();
        } else {
            Logger.log("ifReady else");
            splash.showError(null, null);
            showSplash();
        }
    }

    private void onAppReady() {
        Logger.log("ifReady post");
        // Readiness can drop during the delay, in which case the splash stays.
        if (!App.isAppReady()) {
            return;
        }
        Logger.log("appIsReady");
        hideSplash(true);
        // The debt view is checked only after the splash starts fading.
        showDebtIfUnpaid();
    }

    private void retryConnection() {
        NetworkUtils.checkConnection(this);
    }

    private void scheduleAppCheck() {
        // only reads the ready state; the result is not used
        final Runnable r = () -> {
            App.isAppReady();
        };
        // Both posts are cancelled by removeCallbacksAndMessages in onDestroy.
        uiHandler.postDelayed(r, 30 * 1000);
        uiHandler.postDelayed(r, 60 * 1000);
    }

    private void showDebtIfUnpaid() {
        User user = SessionStore.getUser();
        // A null user never triggers the debt view.
        if (user != null && !user.hasMoney()) {
            Logger.log("showDept");
            deptView.show();
        }
    }

    private void openDevices() {
        splash.showError(null, null);

        startActivity(new Intent(this, DevicesActivity.class));
    }

    private void showNoConnection() {
        Logger.log("showNoConnection");
        // An existing dialog that passes isVisible is switched to its reconnecting state instead of
        // stacking a second dialog.
        if ((noConnectionDialog != null && noConnectionDialog.isVisible())) {
            noConnectionDialog.showReconnecting();
            return;
        }

        // The dialog's retry action re-runs the connection check.
        noConnectionDialog = new ConnectingFragment(this::retryConnection);
        noConnectionDialog.show(getSupportFragmentManager(), null);
    }

    private void showServiceOnlyDialog(boolean isUaModels) {
        // At most one service-only dialog exists at a time.
        if (serviceOnlyDialog != null) {
            return;
        }

        serviceOnlyDialog = new ServiceOnlyFragment();
        serviceOnlyDialog.show(getSupportFragmentManager(), null);
    }

    private void showSplash() {
        // Alpha is restored because hideSplash may have faded it to 0.
        splash.setAlpha(1f);
        splash.setVisibility(View.VISIBLE);
    }

    private void unregisterEventReceiver() {
        // Unregistering a receiver that is not registered throws. Any exception is caught here so
        // onDestroy can finish.
        try {
            unregisterReceiver(eventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDefaultStartup() {
        return startupDefault;
    }

    /**
     * An instance method that writes the static field, so the value outlives this activity.
     */
    public void setDefaultStartup(boolean startupDefault) {
        MainActivity.startupDefault = startupDefault;
    }

    @Override
    protected void attachBaseContext(Context oldContext) {
        // Every base context is wrapped with the chosen locale, including the one used after
        // recreate.
        super.attachBaseContext(LocaleHelper.wrapWithLocale(oldContext));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity while a blocking overlay is up. Example: with the debt view
        // visible, back finishes.
        if (serviceOnlyDialog != null || deptView.getVisibility() == View.VISIBLE || noConnectionDialog != null) {
            finish();
        } else {
            // When headers are shown and no row is selected, back toggles the exit confirmation.
            // When headers are shown and a row is selected, back does nothing.
            if (browseFragment.isShowingHeaders()
                    && !browseFragment.rowSelected) {
                Logger.log("onBackPressed 1");
                if (exitConfirtationDlg.isShowing()) {
                    exitConfirtationDlg.hide();
                } else {
                    exitConfirtationDlg.show();
                }
            } else if (!browseFragment.isShowingHeaders()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        browseFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_browse_container, browseFragment)
                .commit();

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            decideStartupActivity();
        }

        exitConfirtationDlg.setExitConfirtationCallback(this::finish);
        scheduleAppCheck();
        // The receiver is registered before the first checkReady, so later state changes are
        // delivered.
        registerEventReceiver();

        checkReady();
    }

    @Override
    protected void onDestroy() {
        unregisterEventReceiver();
        ConnectivityMonitor.unregisterCallback();
        uiHandler.removeCallbacksAndMessages(null);
        // The provider is released only when the app never became ready.
        if (!App.isAppReady()) {
            ProviderRepository.release();
        }

        IpManager.clearIp();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Logger.log("onResume");
        super.onResume();
        // Rechecks readiness each time the screen returns, after the base class refresh.
        checkReady();
    }



}
