/*
 * Gson model of a banner with getters only; what type, channelId and action lead to is decided by
 * the code that reads it. Numeric fields missing from the JSON read as 0. A banner without type or
 * channel_id therefore counts as type 0 with no channel.
 */
package ua.lormelor.common.models;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A top banner. Type 2 (or a positive channelId) points at a channel's program from start to
 * stop; other banners open action. Type 0 opens action outside the app.
 */
public class TopBanner {

    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private int type;
    /**
     * 0 when absent, so only a positive value names a channel.
     */
    @SerializedName("channel_id")
    private int channelId;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("banner")
    private String banner;
    @SerializedName("action")
    private String action;
    @SerializedName("start")
    private Date start;
    @SerializedName("stop")
    private Date stop;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getBanner() {
        return banner;
    }

    public String getAction() {
        return action;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }
}
