/*
 * Gson model of the banner list and the time until which it stays valid; both are null when their
 * keys are missing.
 */
package ua.lormelor.common.models;

import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Top banner list, valid until ttl.
 */
public class TopBanners {

    @SerializedName("data")
    private List<TopBanner> data;
    @SerializedName("ttl")
    private Date ttl;

    public List<TopBanner> getData() {
        return data;
    }

    public Date getTtl() {
        return ttl;
    }
}
