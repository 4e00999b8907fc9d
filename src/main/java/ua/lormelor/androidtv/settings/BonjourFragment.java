/*
 * Runs the sign-in-with-phone step. While the screen is resumed it starts a BonjourService and a
 * local HTTP server on the service's default port. A request to /jwt/<token> hands the token to
 * SessionStore, which saves it and refreshes the user. A user-changed broadcast then reaches
 * userChangedReceiver, which stops the service and server, shows the contract with a check icon,
 * and finishes the guided steps two seconds later. onResume starts the receiver, service and
 * server, and onPause stops all three.
 */
package ua.lormelor.androidtv.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import fi.iki.elonen.NanoHTTPD;

import bonjour.BonjourService;
import logging.Logger;
import app.data.SessionStore;

import java.io.IOException;
import java.util.List;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.User;

public class BonjourFragment extends AuthStepFragment {
    @BindView(R.id.instructions)
    View instructionsView;

    @BindView(R.id.account)
    View accountView;

    @BindView(R.id.account_name)
    TextView accountName;

    @BindView(R.id.avatar)
    ImageView avatarImage;

    private BonjourService bonjourService;
    private BonjourServer bonjourServer;
    /**
     * Only the user-changed action is handled, and it is the same action that registerUserReceiver
     * filters for.
     */
    private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserChanged":
                    Logger.log("USER_CHANGED");
                    BonjourFragment.this.onUserChanged();
                    break;
            }
        }
    };

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, GuidanceStylist.Guidance guidance) {
                View v = super.onCreateView(inflater, container, guidance);
                // The view fields are bound against the guidance view, which inflates
                // bonjour_fragment. They stay null until this runs.
                ButterKnife.bind(BonjourFragment.this, v);
                return v;
            }

            @Override
            public int onProvideLayoutId() {
                return R.layout.bonjour_fragment;
            }
        };
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.login_with_mobile);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bonjourService = new BonjourService(getActivity());

        try {
            final BonjourFragment fragment = this;
            // The server is only constructed here and does not listen until startServer runs in
            // onResume. If construction throws, bonjourServer stays null, and the start and stop
            // helpers skip it.
            bonjourServer = new BonjourServer(BonjourService.getDefaultPort(), new TokenListener() {
                @Override
                public void onToken(String token) {
                    fragment.onTokenReceived(token);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getString(R.string.cancel))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (1 == action.getId()) {
            // The single Cancel action pops back to the previous guided step.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything started in onResume is stopped here, so the server is not listening while the
        // screen is paused.
        tearDownService();
        tearDownServer();
        unregisterUserReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerUserReceiver();
        startService();
        startServer();
    }

    public void tearDownServer() {
        if (bonjourServer != null) {
            Logger.log("tearDownServer");
            bonjourServer.stop();
        }
    }

    private void registerUserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserChanged");
        getActivity().registerReceiver(userChangedReceiver, filter);
    }


    private void onLoginSucceeded() {
        instructionsView.setVisibility(View.GONE);
        accountView.setVisibility(View.VISIBLE);
        // The account view stays on screen for 2000 ms before all guided steps are finished.
        new Handler().postDelayed(this::finishGuidedStepSupportFragments, 2000);

        Bundle bundle = new Bundle();
        bundle.putString("method", "bonjour");
        bundle.putBoolean("success", true);
        // analytics is assigned in AuthStepFragment.onActivityCreated, which runs before any login
        // can complete here.
        analytics.logEvent("login", bundle);
    }

    private void onTokenReceived(String jwt) {
        Logger.log("Token received");
        SessionStore.saveToken(getActivity(), jwt);
        SessionStore.refreshUser(getActivity());
    }

    private void onUserChanged() {
        User user = SessionStore.getUser();
        // With no user, nothing changes: the instructions stay visible and the service and server
        // keep running.
        if (user != null) {
            tearDownService();
            tearDownServer();
            accountName.setText(user.getContract());

            IconicsDrawable icon = new IconicsDrawable(getActivity())
                    .icon(GoogleMaterial.Icon.gmd_check)
                    .color(ContextCompat.getColor(getActivity(), R.color.md_light_green_700))
                    .sizeDp(80);
            avatarImage.setImageDrawable(icon);

            onLoginSucceeded();
        }
    }

    private void startServer() {
        try {
            if (bonjourServer != null) {
                bonjourServer.start();
                Logger.log("startServer");
            }
        } catch (IOException e) {
            Logger.error(e);
            e.printStackTrace();
        }
    }

    private void startService() {
        if (bonjourService != null) {
            Logger.log("startService");
            bonjourService.start();
        }
    }

    private void tearDownService() {
        if (bonjourService != null) {
            Logger.log("tearDownService");
            bonjourService.stop();
        }
    }

    private void unregisterUserReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // ignored so that a pause without a matching registration does nothing.
        try {
            getActivity().unregisterReceiver(userChangedReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Accepts a token sent by the mobile app as the last segment of a "/jwt/..." request path.
     */
    private class BonjourServer extends NanoHTTPD {
        TokenListener listener;

        BonjourServer(int port, TokenListener tokenListener) throws IOException {
            super(port);
            this.listener = tokenListener;
        }

        @Override
        public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
            String uri = session.getUri();
            Logger.log("getUri");
            // The path must start with /jwt/ and be longer than 10 characters. For example,
            // /jwt/abcdef has 11 characters and passes, giving the token abcdef.
            if (uri != null && uri.length() > 10 && uri.startsWith("/jwt/")) {
                String[] d = uri.split("/");
                // The last path segment is taken, so /jwt/abc/defgh yields defgh. split drops
                // trailing empty strings, so /jwt/abcdef/ still yields abcdef.
                String token = d[d.length - 1];
                Logger.log("TOKEN");
                // One-character tokens and a missing listener both fall through to 404. On success
                // the reply is 200 with an empty body.
                if (token != null && token.length() > 1 && listener != null) {
                    listener.onToken(token);
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "");
                }
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }
    }

    /**
     * Callback from BonjourServer to the fragment, carrying the raw last path segment as the
     * token.
     */
    interface TokenListener {
        void onToken(String jwt);
    }
}
