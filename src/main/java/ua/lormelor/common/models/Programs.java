/*
 * Gson model of one channel's program list and the time until which it stays valid; the list keeps
 * the order the JSON gives.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * Full program list of one channel, sorted by start, valid until ttl.
 */
public class Programs {

    @SerializedName("data")
    private ArrayList<Program> data;
    @SerializedName("ttl")
    private Date ttl;

    public ArrayList<Program> getData() {
        return data;
    }

    public Date getTtl() {
        return ttl;
    }
}
