package ua.lormelor.androidtv.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.app.k_2;
import androidx.leanback.widget.f1_2;
import androidx.leanback.widget.l0_2;
import androidx.leanback.widget.m0_2;
import androidx.leanback.widget.n1_2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.UserInfoResponse;
import app.util.LocaleHelper;
import app.data.ChannelProvider;
import app.data.PlanManager;
import app.data.ProviderRepository;
import app.data.SessionStore;
import app.dialogs.MessageDialog;
import app.tv.cards.CardData;
import app.tv.cards.CardData.CardType;
import app.tv.cards.CardRow;
import app.tv.cards.CardRowPresenter;
import app.tv.cards.SettingsCardPresenter;
import api.ApiClient;
import api.ApiErrorReporter;
import logging.Logger;

/**
 * Settings menu: one row of icon cards built in loadMenu. Clicks are routed by card id in i(...),
 * and the menu is rebuilt when UserChanged is broadcast.
 */
public class SettingsFragment extends k_2 implements androidx.leanback.widget.f_2 {
    private ProgressDialog progressDialog;
    private final androidx.leanback.widget.b_2 menuAdapter;

    private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserChanged":
                    Logger.debug("USER_CHANGED");
                    scheduleMenuRefresh();
                    break;
            }
        }
    };

    public SettingsFragment() {
        m0_2 rowsPresenter;

        rowsPresenter = new m0_2();
        int LEFT_ALIGNED = 0x01;
        rowsPresenter.a0(LEFT_ALIGNED);
        rowsPresenter.b0(false);
        menuAdapter = new androidx.leanback.widget.b_2(rowsPresenter);
        g2(menuAdapter);
    }

    private l0_2 createMenuRow(CardRow row) {
        SettingsCardPresenter presenter = new SettingsCardPresenter(s());
        androidx.leanback.widget.b_2 arrayAdapter = new androidx.leanback.widget.b_2(presenter);
        for (CardData card : row.getCards()) {
            arrayAdapter.q(card);
        }
        // The row is created with a null header, and the CardRow is passed along with the adapter.
        return new CardRowPresenter(null, arrayAdapter, row);
    }

    private void onRefreshConfirmed(View view) {
        refreshUserInfo();
    }

    /**
     * Cards are matched by these ids in i(...), so each id must be unique within the row.
     */
    private final static int ID_PROFILE = 3008;
    private final static int ID_LANGUAGES = 3002;
    private final static int ID_STARTUP = 3001;
    private final static int ID_ABOUT = 1001;
    private final static int ID_SUPPORT = 3006;
    private final static int ID_DEVICES = 3007;
    private final static int ID_REFRESH = 3009;

    private void loadMenu() {
        // The adapter is cleared first, so each rebuild (from z0 and from every UserChanged
        // broadcast) replaces the row instead of adding another.
        menuAdapter.s();
        // When h0() is false, the menu stays empty after the clear.
        if (h0()) {

            CardRow settingsRow = new CardRow();
            settingsRow.setTitle(a0(R.string.menu_item_settings));
            settingsRow.setHeaderVisible(false);

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_PROFILE);
                card.setTitle(a0(R.string.profile));
                card.setIconResId(R.drawable.ic_person);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_LANGUAGES);
                card.setTitle(a0(R.string.pref_language_title));
                card.setIconResId(R.drawable.ic_language);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_STARTUP);
                card.setTitle(a0(R.string.menu_item_startup));
                card.setIconResId(R.drawable.outline_live_tv_white);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_SUPPORT);
                card.setTitle(a0(R.string.support));
                card.setIconResId(R.drawable.ic_support_agent);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_ABOUT);
                card.setTitle(a0(R.string.menu_item_about));
                card.setIconResId(R.drawable.ic_info_outline);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_REFRESH);
                card.setTitle(a0(R.string.refresh_menu_item));
                card.setIconResId(R.drawable.ic_refresh);
                settingsRow.getCards().add(card);
            }

            // Cards appear in the order of the blocks above.
            menuAdapter.q(createMenuRow(settingsRow));
        }
        g().b().b(g());
    }

    private void refreshUserInfo() {
        // Any earlier dialog is dismissed so that a repeated refresh does not stack dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = progressDialog.show(z1(), "Loading...", null);

        ApiClient.getUserInfo(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Success needs both status 200 and a body. Other 2xx codes go to the error
                // branch.
                if (response.code() == 200 && response.body() != null) {
                    // The provider data is reset and the channels cleared before loading again.
                    // User data and plans are then requested with the same context.
                    ProviderRepository.reset();
                    Context context = LocaleHelper.wrapWithLocale(z1());

                    // Falls back to the plain z1() context when the locale wrapper gives null.
                    if (context == null) {
                        context = z1();
                    }

                    ChannelProvider.clear();
                    ProviderRepository.load(context);

                    SessionStore.refreshUser(context);
                    ProviderRepository.update();
                    PlanManager.requestPlans(context);
                } else {
                    APIError error = ApiErrorReporter.parseError(response);
                    // When parseError gives null, no dialog appears; the only visible change is
                    // the dismissed progress dialog.
                    if (error != null) {
                        new com.afollestad.materialdialogs.f_2.d_2(z1())
                                .i(R.string.error_title)
                                .c(error.getMessage())
                                .f(R.string.button_ok)
                                .h()
                                .e(com.afollestad.materialdialogs.b_2.POSITIVE).requestFocus();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(z1(), R.string.error_try_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void scheduleMenuRefresh() {
        // rebuild the menu after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMenu();
            }
        }, 200);
    }

    @Override
    public void G0() {
        // Any open progress dialog is dismissed before handing on to super.G0().
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.G0();
    }

    @Override
    public void P0() {
        super.P0();
        // This must pair with the registration in U0. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        s().unregisterReceiver(userChangedReceiver);
    }

    @Override
    public void U0() {
        super.U0();
        Logger.debug("onResume");

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserChanged");

        s().registerReceiver(userChangedReceiver, filter);

        prepareResume();
    }

    private void prepareResume() {

    }

    @Override
    public void i(f1_2.a_2 rowViewHolder, Object item, n1_2.b_2 row, Object rowItem) {
        // Every item here is CardData added in createMenuRow. The null check covers a click with
        // no item.
        CardData card = (CardData) item;
        if (card != null) {
            if (ID_PROFILE == card.getId()) {
                Intent toProfile = new Intent(s(), ProfileActivity.class);
                S1(toProfile);
            } else if (ID_ABOUT == card.getId()) {
                Intent toAbout = new Intent(s(), AboutActivity.class);
                S1(toAbout);
            } else if (ID_STARTUP == card.getId()) {
                Intent toStartup = new Intent(s(), StartupSelectionActivity.class);
                S1(toStartup);
            } else if (ID_LANGUAGES == card.getId()) {
                Intent toStartup = new Intent(s(), LanguageActivity.class);
                S1(toStartup);
            } else if (ID_SUPPORT == card.getId()) {
                Intent toStartup = new Intent(s(), SupportActivity.class);
                S1(toStartup);
            } else if (ID_DEVICES == card.getId()) {
                Intent toStartup = new Intent(s(), DevicesActivity.class);
                // Only the devices screen is given the from_menu extra.
                toStartup.putExtra("from_menu", true);
                S1(toStartup);
            } else if (ID_REFRESH == card.getId()) {
                // Refresh asks for confirmation first. The cancel button has no listener, so it
                // only closes the dialog.
                new MessageDialog(z1())
                        .setTitle(R.string.refresh_title)
                        .setMessage(R.string.refresh_message)
                        .addButton(R.string.button_yes, (view) -> SettingsFragment.this.onRefreshConfirmed(view))
                        .addButton(R.string.button_cancel, null)
                        .show();
            }
        }
    }

    @Override
    public void z0(Bundle savedInstanceState) {
        super.z0(savedInstanceState);

        r2(this);
        // The first build also goes through the 200 ms delay, not a direct loadMenu call.
        scheduleMenuRefresh();
    }


}
