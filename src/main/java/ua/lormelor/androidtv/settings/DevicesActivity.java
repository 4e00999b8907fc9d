/*
 * Shows the account's device list and lets a device be removed, rebuilding the screen from the
 * server after each change. loadDevices fetches the list into the devices field and swaps in a
 * fresh DevicesFragment, which reads the list from this activity. removeDevice deletes one device
 * and then calls loadDevices again. A failed request shows a short toast and leaves the last shown
 * list in place.
 */
package ua.lormelor.androidtv.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.Device;
import ua.lormelor.common.models.DeviceResponse;
import api.ApiClient;
import app.util.LocaleHelper;
import app.settings.DevicesFragment;
import logging.Logger;

/**
 * Lists the account's devices (GET user/devices) in a DevicesFragment; a picked device is removed
 * (DELETE user/devices/{uuid}) and the list is loaded again. Opened from the settings menu with
 * the "from_menu" extra, and without it when the device limit is reached.
 */
public class DevicesActivity extends FragmentActivity {

    /**
     * Set once from the intent. It is exposed through isFromMenu so the screen can tell the
     * settings-menu route from the device-limit route.
     */
    private boolean isFromMenu;
    /**
     * Empty until the first answer. Each answer replaces the whole list rather than merging into
     * it.
     */
    private List<Device> devices = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapped before any resource is read, so strings and toasts use the locale LocaleHelper
        // supplies.
        super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFromMenu = getIntent().getBooleanExtra("from_menu", false);
        // Nothing is shown until the first answer arrives, so after a failed first load the screen
        // stays empty.
        loadDevices();
    }

    public boolean isFromMenu() {
        return isFromMenu;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void removeDevice(Device device) {
        ApiClient.getApi().delDevice(device.getUuid()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.log("delete device failed: %s", response.code());
                    Toast.makeText(DevicesActivity.this, R.string.error_try_later, Toast.LENGTH_SHORT).show();
                }
                // An unsuccessful status still reloads, so the list shows what the server holds. A
                // transport failure below does not reload.
                loadDevices();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.logError(t, "delete device");
                Toast.makeText(DevicesActivity.this, R.string.error_try_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadDevices() {
        ApiClient.getApi().getDevices().enqueue(new Callback<DeviceResponse>() {
            @Override
            public void onResponse(Call<DeviceResponse> call, Response<DeviceResponse> response) {
                DeviceResponse body = response.body();
                if (response.isSuccessful() && body != null) {
                    devices = body.getData();
                    showDevices();
                } else {
                    Logger.log("devices failed: %s", response.code());
                    // The previous list and fragment stay on screen.
                    Toast.makeText(DevicesActivity.this, R.string.error_try_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DeviceResponse> call, Throwable t) {
                Logger.logError(t, "devices");
                Toast.makeText(DevicesActivity.this, R.string.error_try_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * DevicesFragment reads the list once, when its view is created, so a new list gets a new
     * fragment. The answer can come after the activity has saved its state.
     */
    private void showDevices() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new DevicesFragment())
                .commitAllowingStateLoss();
    }
}
