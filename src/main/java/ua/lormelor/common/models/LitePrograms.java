/*
 * Gson model of a JSON object keyed by channel id. Gson turns its string keys into Integer keys,
 * e.g. "17" becomes 17, and each key holds that channel's program list.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * A few programs of every channel, keyed by channel id, valid until ttl.
 */
public class LitePrograms {

    @SerializedName("data")
    private Map<Integer, ArrayList<Program>> data;
    @SerializedName("ttl")
    private Date ttl;

    public Map<Integer, ArrayList<Program>> getData() {
        return data;
    }

    public Date getTtl() {
        return ttl;
    }
}
