/*
 * Gson model of one program with getters only; getDuration is its one derived value.
 */
package ua.lormelor.common.models;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * One EPG entry of a channel. url plays it from the archive, timeshiftUrl from its start while it
 * is on air.
 */
public class Program {

    @SerializedName("id")
    private int id;
    @SerializedName("channel_id")
    private int channelId;
    @SerializedName("title")
    private String title;
    @SerializedName("start")
    private Date start;
    @SerializedName("stop")
    private Date stop;
    @SerializedName("has_archive")
    private boolean hasArchive;
    @SerializedName("url")
    private String url;
    @SerializedName("timeshift_url")
    private String timeshiftUrl;

    public int getId() {
        return id;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }

    /**
     * Length in milliseconds, from start to stop.
     */
    public long getDuration() {
        // E.g. start 20:00 and stop 21:30 give 5400000 ms. Both dates must be set, since a null
        // one throws NullPointerException.
        return stop.getTime() - start.getTime();
    }

    public boolean isHasArchive() {
        return hasArchive;
    }

    public String getUrl() {
        return url;
    }

    public String getTimeshiftUrl() {
        return timeshiftUrl;
    }
}
