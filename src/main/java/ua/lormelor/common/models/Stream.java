/*
 * Gson model pairing a stream's type with its url. A missing type key also gives a null type.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * A channel's live stream. Only YOUTVC streams are played, through a CAS request on url.
 */
public class Stream {

    @SerializedName("type")
    private Type type;
    @SerializedName("url")
    private String url;

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * An unknown type in the JSON reads as null.
     */
    public enum Type {
        YOUTVC
    }
}
