/*
 * Gson model of a category that the app can also construct directly. No setters exist, so fields
 * keep the values given by Gson or the constructor.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * A channel category. Categories are sorted by order; id 0 marks the main category.
 */
public class ChannelCategory {

    /**
     * A long, unlike the int ids of Channel and Program.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("order")
    private int order;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("image")
    private String image;

    /**
     * Lets the app build its own categories (all channels, favorites) without parsing JSON.
     */
    public ChannelCategory(long id, int order, String name, String icon, String image) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.icon = icon;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }
}
