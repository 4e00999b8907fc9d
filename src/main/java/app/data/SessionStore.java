package app.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.User;
import ua.lormelor.common.models.UserInfoResponse;
import ua.lormelor.common.models.UserProfile;

import api.ApiClient;
import connection.BroadcastUtils;
import logging.Logger;
import ua.lormelor.androidtv.settings.LogInActivity;

/**
 * The signed-in session: the token (JWT) and the user it belongs to, both kept in the default
 * SharedPreferences so they outlive the process. UserChanged is sent when the user becomes
 * another one (or none), UserUpdated after every successful user load.
 */
public class SessionStore {

    private static final String TOKEN_KEY = "ua.lormelor.androidtv.session.jwt";
    private static final String USER_KEY = "ua.lormelor.androidtv.session.user";

    /**
     * Set once the user info of this session has loaded; cleared with the session.
     */
    public static boolean active = false;

    private static String token;
    private static User user;
    private static boolean restored = false;

    private static boolean userUpdating = false;
    // The token the running user request was sent with, and whether another one must follow.
    private static String requestedToken;
    private static boolean userRefreshPending = false;

    /**
     * Reads the stored token and user once per process.
     */
    public static void restore(Context context) {
        if (restored) return;
        restored = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        token = prefs.getString(TOKEN_KEY, null);
        String userJson = prefs.getString(USER_KEY, null);
        if (userJson != null) {
            user = new Gson().fromJson(userJson, User.class);
        }
    }

    public static String getToken() {
        return token;
    }

    public static User getUser() {
        return user;
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    /**
     * Signed in with a token whose user has loaded in this session.
     */
    public static boolean hasActiveSession() {
        return isLoggedIn() && active && user != null;
    }

    public static UserProfile getUserProfile(Context context) {
        restore(context);
        return new UserProfile(user, token);
    }

    /**
     * Stores the token and loads its user, which ends in UserUpdated (and UserChanged for a new
     * user).
     */
    public static void saveToken(Context context, String newToken) {
        restore(context);
        storeToken(context, newToken);
        refreshUser(context);
    }

    private static void storeToken(Context context, String newToken) {
        token = newToken;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (newToken != null) {
            editor.putString(TOKEN_KEY, newToken);
        } else {
            editor.remove(TOKEN_KEY);
        }
        editor.apply();
    }

    private static void storeUser(Context context, User newUser) {
        user = newUser;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (newUser != null) {
            editor.putString(USER_KEY, new Gson().toJson(newUser));
        } else {
            editor.remove(USER_KEY);
        }
        editor.apply();
    }

    /**
     * GET user/info. A request already running with the same token makes this call a no-op; one
     * running with another token is followed by a new request when it ends.
     */
    public static void refreshUser(final Context context) {
        restore(context);
        if (userUpdating) {
            if (!Objects.equals(requestedToken, token)) {
                userRefreshPending = true;
            }
            return;
        }
        userUpdating = true;
        requestedToken = token;

        ApiClient.getUserInfo(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                userUpdating = false;
                UserInfoResponse body = response.body();
                if (response.isSuccessful() && body != null && body.getUser() != null) {
                    User loaded = body.getUser();
                    boolean changed = (user == null) || (user.getId() != loaded.getId());
                    storeUser(context, loaded);
                    active = true;
                    Logger.log("user loaded, changed %s", changed);
                    if (changed) {
                        BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.UserChanged"));
                    }
                    BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.UserUpdated"));
                } else if (response.code() == 401) {
                    // No user for this token (or for no token).
                    active = false;
                    if (user != null) {
                        storeUser(context, null);
                        BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.UserChanged"));
                    }
                } else {
                    Logger.log("user info failed: %s", response.code());
                }
                runPendingRefresh(context);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                userUpdating = false;
                Logger.logError(t, "user info");
                runPendingRefresh(context);
            }
        });
    }

    private static void runPendingRefresh(Context context) {
        if (userRefreshPending) {
            userRefreshPending = false;
            refreshUser(context);
        }
    }

    /**
     * The minute refresh: loads the provider settings when they are not loaded (this is what
     * starts the app's data at the first resume), otherwise reloads the user once the IP is known.
     */
    public static void refresh(Context context) {
        restore(context);
        if (ProviderRepository.getState() == ProviderRepository.NOT_LOADED) {
            ProviderRepository.load(context);
            return;
        }
        if (IpManager.getIp() != null) {
            refreshUser(context);
        }
    }

    /**
     * Runs when the IP is known or has changed: the user and the channel list are loaded for it.
     */
    public static void refreshSession(Context context) {
        restore(context);
        refreshUser(context);
        ProviderRepository.update();
    }

    /**
     * GET auth/token/refresh; the new token replaces the stored one.
     */
    public static void refreshToken(final Context context, final SessionListener listener) {
        restore(context);
        ApiClient.getApi().getRefreshToken().enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Map<String, String> body = response.body();
                String newToken = body != null ? body.get("token") : null;
                if (response.isSuccessful() && newToken != null) {
                    storeToken(context, newToken);
                    listener.onTokenRefreshed();
                } else {
                    listener.onTokenRefreshFailed();
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                Logger.logError(t, "token refresh");
                listener.onTokenRefreshFailed();
            }
        });
    }

    /**
     * Forgets the token and the user; UserChanged follows when there was either.
     */
    public static void clearSession(Context context) {
        restore(context);
        boolean changed = (token != null) || (user != null);
        active = false;
        storeToken(context, null);
        storeUser(context, null);
        if (changed) {
            BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.UserChanged"));
        }
    }

    /**
     * Opens the sign-in screen.
     */
    public static void openLogin(Context context) {
        context.startActivity(new Intent(context, LogInActivity.class));
    }

    public interface SessionListener {
        void onTokenRefreshed();

        void onTokenRefreshFailed();
    }
}
