/*
 * Gson model holding one address from the settings answer; its getter returns null when the key is
 * missing.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * The internet provider the settings name. Its billing address answers the client's IP.
 */
public class InternetServiceProvider {

    @SerializedName("billing_auth_url")
    private String billingAuthUrl;

    public String getBillingAuthUrl() {
        return billingAuthUrl;
    }
}
