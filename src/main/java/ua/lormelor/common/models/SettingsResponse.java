/*
 * Gson model of the settings answer, grouping four nested objects under the keys isp, ui, support
 * and notifications. Each getter returns null when its key is absent from the JSON.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;

/**
 * Start settings: the provider, the interface look, support and notifications.
 */
public class SettingsResponse {

    @SerializedName("isp")
    private InternetServiceProvider isp;
    @SerializedName("ui")
    private UserInterface ui;
    @SerializedName("support")
    private Support support;
    @SerializedName("notifications")
    private Notifications notifications;

    public InternetServiceProvider getIsp() {
        return isp;
    }

    public UserInterface getUi() {
        return ui;
    }

    public Support getSupport() {
        return support;
    }

    public Notifications getNotifications() {
        return notifications;
    }
}
