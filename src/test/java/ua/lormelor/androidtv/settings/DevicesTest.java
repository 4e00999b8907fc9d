/*
 * Signs in by storing a token the test fetched itself and makes a second device known to the
 * backend with a separate request. It then opens the devices screen and removes that device by
 * clicking its row. rows reads the list from the first child of the container. The final check
 * asks the backend directly, so the removal is confirmed on the server as well.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.data.SessionStore;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/** Job 18: the settings menu's devices screen lists the account's devices and removes a clicked one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DevicesTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    /** The rows the devices list shows, each as its texts. */
    private static List<List<String>> rows(FragmentActivity activity) {
        List<List<String>> rows = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.container);
        // Returns an empty list while the screen has not attached its grid, so polls on the row
        // count wait instead of failing.
        if (container == null || container.getChildCount() == 0) return rows;
        ViewGroup grid = (ViewGroup) container.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(AppHarness.texts(grid.getChildAt(i)));
        return rows;
    }

    @Test
    public void listAndRemoveDevice() {
        Application app = RuntimeEnvironment.getApplication();
        String answer = AppHarness.http("POST", backend.baseUrl() + "auth/login",
                "{\"email\":\"family@example.com\",\"password\":\"secret2\"}");
        String token = answer.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        SessionStore.saveToken(app, token);
        assertTrue(AppHarness.runUntil(() -> SessionStore.getUser() != null, 10000));
        // The request carries another Device-Uuid and a User-Agent of Kitchen phone, and the test
        // then expects that device to be listed under its User-Agent.
        assertTrue(AppHarness.http("GET", backend.baseUrl() + "user/info", null, "Authorization", "Bearer " + token,
                "Device-Uuid", "phone-uuid-1", "User-Agent", "Kitchen phone").startsWith("200 "));

        Intent intent = new Intent(app, DevicesActivity.class).putExtra("from_menu", true);
        FragmentActivity activity = Robolectric.buildActivity(DevicesActivity.class, intent).setup().get();
        assertTrue(AppHarness.runUntil(() -> rows(activity).size() == 2, 10000));
        assertTrue(AppHarness.texts(activity.findViewById(android.R.id.content))
                .contains(activity.getString(R.string.devices_my)));
        List<List<String>> rows = rows(activity);
        // The current device comes first and carries the current label as its second text.
        assertEquals(activity.getString(R.string.current), rows.get(0).get(1));
        assertEquals("Kitchen phone", rows.get(1).get(0));
        // The other device's second text must begin with a date in yyyy.MM.dd form.
        assertTrue(rows.get(1).get(1).matches("\\d{4}\\.\\d{2}\\.\\d{2} .*"));

        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Clicking row 1, the Kitchen phone device, must leave only the current device.
        grid.getChildAt(1).performClick();
        assertTrue(AppHarness.runUntil(() -> rows(activity).size() == 1, 10000));
        assertEquals(activity.getString(R.string.current), rows(activity).get(0).get(1));
        String left = AppHarness.http("GET", backend.baseUrl() + "user/devices", null, "Authorization", "Bearer " + token);
        assertTrue(left.startsWith("200 ") && !left.contains("phone-uuid-1"));
    }
}
