/*
 * Shows a one-row menu of icon cards and routes card clicks to settings activities or to a
 * user-info refresh. loadMenu is only reached through scheduleMenuRefresh, which runs it 200 ms
 * later: once from onCreate, and again on each UserChanged broadcast. Those broadcasts are
 * received only between onResume and onPause. The refresh card asks for confirmation, then
 * refreshUserInfo shows a progress dialog and fetches user info; on success it reloads provider,
 * channel, session and plan data. progressDialog is shared by refreshUserInfo, its callbacks and
 * onDestroy.
 */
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

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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
 * Settings menu: one row of icon cards built in loadMenu. Clicks are routed by card id in
 * onItemClicked(...), and the menu is rebuilt when UserChanged is broadcast.
 */
public class SettingsFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener {
    /**
     * At most one progress dialog is tracked. The field keeps its reference after dismiss, so each
     * place that uses it dismisses it again, which is harmless for a dialog already dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in the constructor with a single-row ListRowPresenter. loadMenu clears and refills
     * it.
     */
    private final ArrayObjectAdapter menuAdapter;

    /**
     * Each UserChanged broadcast schedules a rebuild, so menu titles follow the current user's
     * state.
     */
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

    /**
     * The adapter is set in the constructor, so it exists before onCreate. The row itself appears
     * only once loadMenu runs.
     */
    public SettingsFragment() {
        ListRowPresenter rowsPresenter;

        rowsPresenter = new ListRowPresenter();
        rowsPresenter.setNumRows(1);
        rowsPresenter.setShadowEnabled(false);
        menuAdapter = new ArrayObjectAdapter(rowsPresenter);
        setAdapter(menuAdapter);
    }

    /**
     * Copies each card into a new adapter presented by SettingsCardPresenter and wraps it in a
     * CardRowPresenter, which is a ListRow that loadMenu can add.
     */
    private ListRow createMenuRow(CardRow row) {
        SettingsCardPresenter presenter = new SettingsCardPresenter(getActivity());
        ArrayObjectAdapter arrayAdapter = new ArrayObjectAdapter(presenter);
        for (CardData card : row.getCards()) {
            arrayAdapter.add(card);
        }
        return new CardRowPresenter(null, arrayAdapter, row);
    }

    /**
     * This runs from the confirmation dialog's yes button. The view argument is ignored.
     */
    private void onRefreshConfirmed(View view) {
        refreshUserInfo();
    }

    /**
     * Cards are matched by these ids in onItemClicked(...), so each id must be unique within the
     * row.
     */
    private final static int ID_PROFILE = 3008;
    private final static int ID_LANGUAGES = 3002;
    private final static int ID_STARTUP = 3001;
    private final static int ID_ABOUT = 1001;
    private final static int ID_SUPPORT = 3006;
    private final static int ID_DEVICES = 3007;
    private final static int ID_REFRESH = 3009;

    private void loadMenu() {
        // The adapter is cleared first, so each rebuild (from onCreate and from every UserChanged
        // broadcast) replaces the row instead of adding another.
        menuAdapter.clear();
        // When isAdded() is false, the menu stays empty after the clear.
        if (isAdded()) {

            // The cards appear in the order they are added: profile, languages, startup, support,
            // devices, about, refresh.
            CardRow settingsRow = new CardRow();
            settingsRow.setTitle(getString(R.string.menu_item_settings));
            settingsRow.setHeaderVisible(false);

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_PROFILE);
                card.setTitle(getString(R.string.profile));
                card.setIconResId(R.drawable.ic_person);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_LANGUAGES);
                card.setTitle(getString(R.string.pref_language_title));
                card.setIconResId(R.drawable.ic_language);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_STARTUP);
                card.setTitle(getString(R.string.menu_item_startup));
                card.setIconResId(R.drawable.outline_live_tv_white);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_SUPPORT);
                card.setTitle(getString(R.string.support));
                card.setIconResId(R.drawable.ic_support_agent);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_DEVICES);
                card.setTitle(getString(R.string.devices_my));
                card.setIconResId(R.drawable.ic_devices);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_ABOUT);
                card.setTitle(getString(R.string.menu_item_about));
                card.setIconResId(R.drawable.ic_info_outline);
                settingsRow.getCards().add(card);
            }

            {
                CardData card = new CardData();
                card.setType(CardType.ICON);
                card.setId(ID_REFRESH);
                card.setTitle(getString(R.string.refresh_menu_item));
                card.setIconResId(R.drawable.ic_refresh);
                settingsRow.getCards().add(card);
            }

            menuAdapter.add(createMenuRow(settingsRow));
        }
        // notifyDataReady runs whether or not cards were added, so the host is told the fragment
        // is ready even with an empty menu.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    /**
     * Shows a progress dialog and requests user info. The callbacks dismiss the dialog and either
     * reload the dependent data or report the error.
     */
    private void refreshUserInfo() {
        // Any earlier dialog is dismissed first, so repeated refreshes do not stack progress
        // dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(requireContext(), "Loading...", null);
        // The answer can come after the fragment has left its activity, so the callbacks use the
        // application's context.
        final Context appContext = requireContext().getApplicationContext();

        ApiClient.getUserInfo(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Success needs status 200 and a body. For example a 204, or a 200 with a null
                // body, goes to the error branch.
                if (response.code() == 200 && response.body() != null) {
                    // ProviderRepository is reset before the channel data is cleared and the
                    // repository is reloaded. It is updated only after SessionStore.refreshUser,
                    // and every call uses the same locale-wrapped context.
                    ProviderRepository.reset();
                    Context context = LocaleHelper.wrapWithLocale(appContext);

                    // Falls back to the plain application context when the locale wrapper gives
                    // null.
                    if (context == null) {
                        context = appContext;
                    }

                    ChannelProvider.clear();
                    ProviderRepository.load(context);

                    SessionStore.refreshUser(context);
                    ProviderRepository.update();
                    PlanManager.requestPlans(context);
                } else {
                    APIError error = ApiErrorReporter.parseError(response);
                    // When parseError gives null, or the fragment has left its activity, no dialog
                    // appears; the only visible change is the dismissed progress dialog.
                    if (error != null && isAdded()) {
                        new MaterialDialog.Builder(requireContext())
                                .title(R.string.error_title)
                                .content(error.getMessage())
                                .positiveText(R.string.button_ok)
                                .show()
                                .getActionButton(DialogAction.POSITIVE).requestFocus();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Failures without a response show a short localized Toast and no dialog.
                Toast.makeText(LocaleHelper.wrapWithLocale(appContext), R.string.error_try_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * new Handler() uses the current thread's Looper. The callers, onCreate and a receiver's
     * onReceive, run on the main thread. The runnable is never removed, so if it runs after the
     * fragment has detached, loadMenu's isAdded() check leaves the menu empty.
     */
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
    public void onDestroy() {
        // Any open progress dialog is dismissed before handing on to super.onDestroy().
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(userChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserChanged");

        getActivity().registerReceiver(userChangedReceiver, filter);

        prepareResume();
    }

    private void prepareResume() {

    }

    /**
     * Items are cast to CardData; loadMenu only adds CardData, and an id that matches no constant
     * is ignored. The devices screen gets a "from_menu" extra set to true. The refresh card opens
     * a confirmation dialog, where yes calls onRefreshConfirmed and cancel has no handler.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        CardData card = (CardData) item;
        if (card != null) {
            if (ID_PROFILE == card.getId()) {
                Intent toProfile = new Intent(getActivity(), ProfileActivity.class);
                startActivity(toProfile);
            } else if (ID_ABOUT == card.getId()) {
                Intent toAbout = new Intent(getActivity(), AboutActivity.class);
                startActivity(toAbout);
            } else if (ID_STARTUP == card.getId()) {
                Intent toStartup = new Intent(getActivity(), StartupSelectionActivity.class);
                startActivity(toStartup);
            } else if (ID_LANGUAGES == card.getId()) {
                Intent toLanguages = new Intent(getActivity(), LanguageActivity.class);
                startActivity(toLanguages);
            } else if (ID_SUPPORT == card.getId()) {
                Intent toSupport = new Intent(getActivity(), SupportActivity.class);
                startActivity(toSupport);
            } else if (ID_DEVICES == card.getId()) {
                Intent toDevices = new Intent(getActivity(), DevicesActivity.class);
                toDevices.putExtra("from_menu", true);
                startActivity(toDevices);
            } else if (ID_REFRESH == card.getId()) {
                new MessageDialog(requireContext())
                        .setTitleRes(R.string.refresh_title)
                        .setMessageRes(R.string.refresh_message)
                        .addButtonRes(R.string.button_yes, (view) -> SettingsFragment.this.onRefreshConfirmed(view))
                        .addButtonRes(R.string.button_cancel, null)
                        .show();
            }
        }
    }

    /**
     * Registers this fragment as the click listener and schedules the first menu build. Cards show
     * up about 200 ms after creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnItemViewClickedListener(this);
        scheduleMenuRefresh();
    }


}
