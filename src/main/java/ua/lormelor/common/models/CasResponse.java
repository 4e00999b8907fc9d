/*
 * Gson model with one field; the public field and its getter give the same value.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a CAS play request: the address the player opens.
 */
public class CasResponse {

    @SerializedName("playback_url")
    public String playbackUrl;

    public String getPlaybackUrl() {
        return playbackUrl;
    }
}
