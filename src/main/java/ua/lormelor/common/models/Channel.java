/*
 * Gson model of a channel whose only logic is the viewing-window check. isAvailable places the
 * start and stop times on today's date through todayAt. It then compares the two times to choose
 * between a same-day window and one that runs over midnight. The zoom preferences key is built
 * from the id.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A TV channel from the playlist. Only favorite is changed on the client, by the favorite
 * actions.
 */
public class Channel {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Extra text the search matches besides the name. Search expects it non-null.
     */
    @SerializedName("search_help")
    private String searchHelp;
    /**
     * Short name used in deep links (play/&lt;url&gt;).
     */
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    @SerializedName("banner")
    private String banner;
    @SerializedName("categories")
    private ArrayList<ChannelCategory> categories;
    @SerializedName("adult")
    private boolean adult;
    @SerializedName("favorite")
    private boolean favorite;
    /**
     * 0 means no explicit order among the favorites.
     */
    @SerializedName("favorite_order")
    private int favoriteOrder;
    @SerializedName("has_epg")
    private boolean hasEpg;
    @SerializedName("has_archive")
    private boolean hasArchive;
    /**
     * Daily window in which the channel may be watched, as "HH:mm" local times. When either is
     * missing the channel is available all day.
     */
    @SerializedName("starts_at")
    private String startsAt;
    @SerializedName("stops_at")
    private String stopsAt;
    @SerializedName("source")
    private Source source;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSearchHelp() {
        return searchHelp;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getBanner() {
        return banner;
    }

    public ArrayList<ChannelCategory> getCategories() {
        return categories;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getFavoriteOrder() {
        return favoriteOrder;
    }

    public boolean hasEpg() {
        return hasEpg;
    }

    public boolean isHasArchive() {
        return hasArchive;
    }

    public Source getSource() {
        return source;
    }

    /**
     * Key under which the zoom mode of this channel is saved.
     */
    public String getZoomPreferencesKey() {
        // E.g. id 42 gives "zoom_42", so each channel keeps its own key.
        return "zoom_" + id;
    }

    /**
     * Today's start of the viewing window.
     */
    public Date getStartsAtDate() {
        return todayAt(startsAt);
    }

    /**
     * Today's end of the viewing window.
     */
    public Date getStopsAtDate() {
        return todayAt(stopsAt);
    }

    /**
     * True without a window, else while now is inside today's window. A window whose end is not
     * after its start runs over midnight, e.g. 22:00 - 02:00.
     */
    public boolean isAvailable() {
        // If either time is null the channel is available all day, so todayAt is only reached with
        // both times set.
        if (startsAt == null || stopsAt == null) {
            return true;
        }
        Date now = new Date();
        Date starts = getStartsAtDate();
        Date stops = getStopsAtDate();
        // E.g. 08:00 - 20:00: stops is after starts, so now must lie in [starts, stops); at 20:00
        // exactly the channel is already unavailable.
        if (stops.after(starts)) {
            return !now.before(starts) && now.before(stops);
        }
        // Over midnight, e.g. 22:00 - 02:00: today's 02:00 is before today's 22:00, so now is
        // inside at or after 22:00 or before 02:00. Equal times also land here and are always
        // available.
        return !now.before(starts) || now.before(stops);
    }

    private static Date todayAt(String time) {
        // Expects "HH:mm". A value without a colon makes parts[1] throw
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] parts = time.split(":");
        // Starts from the current moment in the default time zone, then overwrites hour and minute
        // and zeroes seconds and milliseconds, so the date stays today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Where the channel is played from.
     */
    public static class Source {

        @SerializedName("stream")
        private Stream stream;

        public Stream getStream() {
            return stream;
        }
    }
}
