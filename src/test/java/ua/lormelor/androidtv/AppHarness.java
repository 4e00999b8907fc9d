/*
 * Shared helpers for the Robolectric tests. backend starts the test server and points the app's
 * URL system properties at it. deviceIsOnline and appReady drive the start-up load, and runUntil
 * advances the main looper while real threads answer. The view helpers walk a view tree. The
 * server lives in one static field for the whole JVM, so every test class talks to the same
 * instance.
 */
package ua.lormelor.androidtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import app.data.SessionStore;
import network.NetworkUtils;
import stubs.backend.BackendStub;

/**
 * Test support: the backend stand-in on a free port with the app's settings pointed at it, the
 * device's sticky connectivity broadcast, and a main looper that runs while the app's network calls
 * answer.
 */
public final class AppHarness {
    private static BackendStub backend;

    private AppHarness() {}

    /** Starts the stand-in once per JVM; call it before the application is created (@BeforeClass). */
    public static BackendStub backend() {
        if (backend == null) {
            // Port 0 asks for any free port; tests that restart the server read the real port back
            // from baseUrl.
            backend = BackendStub.start(0);
            System.setProperty("app.api.url", backend.baseUrl());
            System.setProperty("app.check.url", backend.connectivityUrl());
        }
        return backend;
    }

    /** What Android sends every app at start: the sticky connectivity broadcast. */
    @SuppressWarnings("deprecation")
    public static void deviceIsOnline() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Loads the app's data as MainActivity's start does (connection check, then settings, IP, user,
     * channels, banners, programmes); true once App.isAppReady().
     */
    public static boolean appReady() {
        deviceIsOnline();
        NetworkUtils.checkConnection(RuntimeEnvironment.getApplication());
        return runUntil(App::isAppReady, 30000);
    }

    /** Signs in through the stand-in's auth/login and stores the token as the app does; true once its user has loaded. */
    public static boolean signIn(String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        String answer = http("POST", backend().baseUrl() + "auth/login",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        boolean[] loaded = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        };
        // Registered before the token is saved, so a UserUpdated sent right after saving is not
        // missed.
        app.registerReceiver(receiver, new IntentFilter("triolan.Broadcast.UserUpdated"), Context.RECEIVER_NOT_EXPORTED);
        // The answer starts with the status code. The pattern, with (?s) matching across lines,
        // keeps only the token value: 200 {"token":"abc"} becomes abc.
        SessionStore.saveToken(app, answer.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1"));
        boolean done = runUntil(() -> loaded[0], 10000);
        // Unregistered whether or not the user loaded, so later tests see no stray receiver.
        app.unregisterReceiver(receiver);
        return done;
    }

    /**
     * Clicks the clickable view next to (or being) the image view under root that shows the drawable,
     * as in leanback's control buttons; false when there is none.
     */
    public static boolean clickIcon(View root, Drawable icon) {
        // Hidden subtrees are never searched, so an icon inside a gone row cannot be clicked.
        if (root.getVisibility() != View.VISIBLE) return false;
        // Drawables are compared by identity, so the caller must pass the very instance the view
        // holds.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() == icon) {
            ViewGroup parent = (ViewGroup) root.getParent();
            // The first clickable child of the parent wins, and that can be the image view itself.
            // The parent is cast to ViewGroup.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).isClickable()) return parent.getChildAt(i).performClick();
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickIcon(group.getChildAt(i), icon)) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; false when it does not within the time. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper by 20 ms of simulated time, then sleeps 20 ms of
            // real time so background network threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before giving up, so callers further up still see
                // it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // A last check after the deadline. Callers that pass a condition that is never true use
        // this loop as a plain wait.
        return condition.getAsBoolean();
    }

    /**
     * A plain HTTP request from the test (to 127.0.0.1 only), with an optional JSON body and header
     * name/value pairs; gives the status code, a space and the body.
     */
    public static String http(String method, String url, String json, String... headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            // Headers come as name, value pairs; a last name with no value is ignored.
            for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // From 400 up the body comes from the error stream, so a failed call still returns its
            // text, for example 404 followed by the server's message.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Network failures surface unchecked, so test lambdas need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible view and everything under it are skipped, and text views with empty text
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
