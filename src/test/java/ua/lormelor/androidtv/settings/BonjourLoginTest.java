/*
 * Opens the login flow on its local-network step and plays the part of the phone. It finds the
 * fragment's NSD registration through Robolectric's shadow, sends requests to the local HTTP
 * server, and hands it a token obtained from the backend. Success shows in SessionStore, in the
 * fragment's account view, in the removed registration and in the activity finishing.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;

import app.data.SessionStore;
import bonjour.BonjourService;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/** Job 16: log in from a phone on the same network through BonjourFragment's local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class BonjourLoginTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    @Test
    public void tokenFromPhoneLogsIn() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // LoginTest.click with 2 must move the flow to BonjourFragment.
        LoginTest.click(LoginTest.step(activity), 2);
        assertEquals(BonjourFragment.class, LoginTest.step(activity).getClass());

        // A service info with the same name and type as the fragment registered is the key that
        // finds its registration listener.
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(activity.getString(R.string.app_name));
        service.setServiceType("_http._tcp.");
        ShadowNsdManager nsd = shadowOf((NsdManager) activity.getSystemService(Context.NSD_SERVICE));
        NsdManager.RegistrationListener registration = nsd.getRegistrationListener(service);
        assertNotNull(registration);
        assertEquals(BonjourService.getDefaultPort(), nsd.getRegisteredServiceInfo(registration).getPort());

        String local = "http://127.0.0.1:" + BonjourService.getDefaultPort();
        // An unknown path and a malformed token are both answered 404, and neither leaves a token
        // stored.
        assertTrue(AppHarness.http("GET", local + "/user/12345678", null).startsWith("404 "));
        assertTrue(AppHarness.http("GET", local + "/jwt/abc", null).startsWith("404 "));
        assertNull(SessionStore.getToken());

        String answer = AppHarness.http("POST", backend.baseUrl() + "auth/login",
                "{\"email\":\"family@example.com\",\"password\":\"secret2\"}");
        // (?s) lets .* span line breaks, and the group captures the token up to its closing quote.
        String token = answer.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        // After the 200 answer the app loads the user without further input, which the wait below
        // observes.
        assertTrue(AppHarness.http("GET", local + "/jwt/" + token, null).startsWith("200 "));
        assertTrue(AppHarness.runUntil(() -> SessionStore.getUser() != null, 10000));
        assertEquals(token, SessionStore.getToken());

        AppHarness.runUntil(() -> false, 100);
        View view = LoginTest.step(activity).getView();
        assertEquals(View.GONE, view.findViewById(R.id.instructions).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.account).getVisibility());
        assertEquals("UT-200002", ((TextView) view.findViewById(R.id.account_name)).getText().toString());
        // After login, the NSD registration must be gone.
        assertNull(nsd.getRegistrationListener(service));
        assertTrue(AppHarness.runUntil(activity::isFinishing, 5000));
    }
}
