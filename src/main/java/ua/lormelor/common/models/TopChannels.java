/*
 * Gson target for the top channels answer; getData returns the list exactly as parsed, or null
 * when the answer has no data key.
 */
package ua.lormelor.common.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Ids of the top channels, in their order.
 */
public class TopChannels {

    @SerializedName("data")
    private List<Integer> data;

    public List<Integer> getData() {
        return data;
    }
}
