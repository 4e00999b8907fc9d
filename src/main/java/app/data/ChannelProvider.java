/*
 * Keeps the channel list and the categories derived from it in static fields shared by the whole
 * app. loadChannels fetches a map from the server, stores its "data" list, rebuilds the adult-free
 * copy and the category list, then broadcasts; lookups read whichever list getActiveChannels
 * picks. getCategoryChannels maps the fixed ids 90001, 90002 and 90003 and ids from 100000 up to
 * special sources, and otherwise collects channels that list the category. Favorites are flagged
 * on the channel at once, sent to the server and broadcast, and clear drops the cached data.
 */
package app.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.R;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.TopCategory;
import ua.lormelor.common.models.TopChannels;

import api.ApiClient;
import api.ApiErrorReporter;
import connection.BroadcastUtils;
import connection.ConnectionQualityManager;
import logging.Logger;

public class ChannelProvider {

    private static final long nextUpcomingProgramsUpdate = TimeUnit.SECONDS.toMillis(5);

    private static List<TopCategory> topCategories;
    /**
     * Holds channel ids for getTopChannels; each successful load and clear set it to null.
     */
    private static TopChannels topChannels;

    private static ArrayList<Channel> allChannels;
    /**
     * A copy of allChannels without adult channels, rebuilt by updateVisibleChannels.
     */
    private static ArrayList<Channel> visibleChannels;

    private static ArrayList<ChannelCategory> categories;
    /**
     * Created on first use and reused until clear, so callers get the same instance each time.
     */
    private static ChannelCategory allChannelsCategory;
    private static ChannelCategory favoriteCategory;
    /**
     * Set while a channel request is in flight so loadChannels does not start a second one.
     */
    private static boolean channelsUpdating = false;

    private static boolean showFiltered = false;

    /**
     * Mirrors channelsUpdating for other code; set before the request and cleared in both
     * callbacks.
     */
    static public AtomicBoolean requestInProgress = new AtomicBoolean();

    /**
     * Returns at once while a load is running; the result arrives later through the callback, not
     * as a return value.
     */
    public static void loadChannels(Context context) {
        if (channelsUpdating) return;
        requestInProgress.set(true);
        channelsUpdating = true;

        ApiClient.getChannels(new Callback<Map<String, ArrayList<Channel>>>() {
            @Override
            public void onResponse(Call<Map<String, ArrayList<Channel>>> call, Response<Map<String, ArrayList<Channel>>> response) {
                Map<String, ArrayList<Channel>> body = response.body();
                if (body != null) {
                    allChannels = body.get("data");
                    updateVisibleChannels();
                    topChannels = null;

                    categories = extractCategories(context, allChannels);
                    // Sent only after allChannels, visibleChannels and categories are set, so
                    // receivers read the new data.
                    BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.ChannelsUpdated"));
                } else {
                    // An error counted as too many devices gets its own broadcast; any other error
                    // goes to reportError tagged "playlist".
                    if (ApiErrorReporter.isTooManyDevices(response)) {
                        BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.TooManyDevices"));
                    } else {
                        ApiErrorReporter.reportError(context, response, "playlist");
                    }
                }
                // The flags are cleared on both the body and the error path. onFailure clears them
                // before the connection check, so a new load can start at once.
                channelsUpdating = false;
                requestInProgress.set(false);
            }

            @Override
            public void onFailure(Call<Map<String, ArrayList<Channel>>> call, Throwable t) {
                channelsUpdating = false;
                requestInProgress.set(false);
                // After a transport failure the connection check chooses between online and
                // offline handling; its callback gets true when the device has a connection.
                ConnectionQualityManager.checkConnection(hasConnection -> {
                    Logger.log("checkHasConnection %s", hasConnection);
                    if (hasConnection) {
                        ApiErrorReporter.handleOnline(context);
                    } else {
                        ApiErrorReporter.handleOffline(context);
                    }
                }, "ChannelProvider");
            }
        });
    }

    public static void updateVisibleChannels() {
        if (allChannels == null) return;
        visibleChannels = removeAdultChannels(allChannels);
    }

    /**
     * The favorite flag is set on the shared channel object at once, so getFavoriteChannels
     * includes it before the server answers. The broadcast with the channel id goes out right
     * after the request is queued, without waiting for a response.
     */
    public static void addFavorite(Context context, Channel channel) {
        channel.setFavorite(true);

        ApiClient.addFavorite(channel.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

        Intent intent = new Intent("triolan.Broadcast.ChannelAddedToFavorites");
        intent.putExtra("triolan.Broadcast.Extra.ChannelID", channel.getId());
        BroadcastUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * Resets cached lists and categories but not channelsUpdating or requestInProgress, so a load
     * already in flight still stores its result when it answers.
     */
    public static void clear() {
        Logger.log("clear");
        categories = null;
        allChannelsCategory = null;
        favoriteCategory = null;

        allChannels = null;
        visibleChannels = null;
        topChannels = null;
        topCategories = null;
    }

    /**
     * Collects the distinct categories of the channels, matched by id with the first seen kept,
     * and sorts them by order ascending. Logged in, the result is All, Favorites, then the sorted
     * list; logged out, only the category with id 0 is kept, followed by Favorites and All.
     * Example: categories 5 (order 2), 0 (order 1) and 5 again give [0, 5]; logged in that becomes
     * [All, Favorites, 0, 5], logged out [0, Favorites, All].
     */
    public static ArrayList<ChannelCategory> extractCategories(Context context, ArrayList<Channel> channels) {
        ArrayList<ChannelCategory> result = new ArrayList<>();

        Logger.log("extractCategories %s", context.getResources().getConfiguration().locale);

        for (Channel channel : channels) {
            ArrayList<ChannelCategory> categories = channel.getCategories();
            if (categories == null) continue;

            for (ChannelCategory category : categories) {
                if (category == null) continue;

                boolean shouldAdd = true;
                for (ChannelCategory existingCategory : result) {
                    if (existingCategory == null) continue;
                    if (category.getId() == existingCategory.getId()) {
                        shouldAdd = false;
                        break;
                    }
                }

                if (shouldAdd) {
                    result.add(category);
                }
            }
        }

        // The sort is stable, so categories with equal order keep the order in which they were
        // first seen.
        Collections.sort(result, new Comparator<ChannelCategory>() {
            @Override
            public int compare(ChannelCategory cat1, ChannelCategory cat2) {
                return cat1.getOrder() - cat2.getOrder();
            }
        });

        if (SessionStore.isLoggedIn()) {
            result.add(0, getAllChannelsCategory(context));
            result.add(1, getFavoriteCategory(context));
            Logger.log("cats %s", result.size());
        } else {
            ChannelCategory mainCategory = null;
            for (ChannelCategory cat : result) {
                if (cat.getId() == 0) {
                    mainCategory = cat;
                    break;
                }
            }

            ArrayList<ChannelCategory> temp = new ArrayList<>();
            if (mainCategory != null) {
                temp.add(mainCategory);
            }
            temp.add(getFavoriteCategory(context));
            temp.add(getAllChannelsCategory(context));

            return temp;
        }

        return result;
    }

    /**
     * Works on a copy, so the passed list is unchanged; removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    public static ArrayList<Channel> removeAdultChannels(ArrayList<Channel> channels) {
        ArrayList<Channel> result = new ArrayList<>(channels);

        Iterator<Channel> iterator = result.iterator();
        while (iterator.hasNext()) {
            Channel channel = iterator.next();
            if (channel.isAdult()) {
                iterator.remove();
            }
        }

        return result;
    }

    public static ChannelCategory getCategoryById(long categoryId) {
        if (categories != null) {
            for (ChannelCategory c : categories) {
                if (c.getId() == categoryId) return c;
            }
        }

        return null;
    }

    public static Channel getChannelById(int channelId) {
        if (getActiveChannels() != null) {
            for (Channel c : getActiveChannels()) {
                if (c.getId() == channelId) return c;
            }
        }

        return null;
    }

    /**
     * url must not be null, since equals is called on it; a channel whose url is null never
     * matches.
     */
    public static Channel getChannelByUrl(String url) {
        if (getActiveChannels() != null) {
            for (Channel c : getActiveChannels()) {
                if (url.equals(c.getUrl())) return c;
            }
        }

        return null;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes reach the shared
     * state.
     */
    public static ArrayList<Channel> getChannels() {
        return getActiveChannels();
    }

    /**
     * Fixed id of the synthetic All category; 90002 is Favorites, 90003 is Top, and ids from
     * 100000 up are top categories.
     */
    public static long getAllChannelsCategoryId() {
        return 90001L;
    }

    /**
     * Built once with order 0; the title comes from the first context passed.
     */
    public static ChannelCategory getAllChannelsCategory(Context context) {
        if (allChannelsCategory == null) {
            allChannelsCategory = new ChannelCategory(getAllChannelsCategoryId(),
                    0, context.getString(R.string.all_channels_category_title),
                    null, null);
        }

        return allChannelsCategory;
    }

    public static ArrayList<ChannelCategory> getCategories() {
        ArrayList<ChannelCategory> cats = categories;
        if (cats != null) {
            Logger.log("getCats %s", cats.size());
        }
        return categories;
    }

    /**
     * Picks the source by id: 90001 gives the active list, 90002 favorites, 90003 top channels,
     * and ids from 100000 up a top category when topCategories is set. Any other id, including
     * 100000 and up while topCategories is null, falls through to a scan of the active list for
     * channels listing that category id. context is not read.
     */
    public static ArrayList<Channel> getCategoryChannels(ChannelCategory category, Context context) {
        if (category.getId() == getAllChannelsCategoryId()) {
            return getChannels();
        } else if (category.getId() == 90002L) {
            return getFavoriteChannels();
        } else if (category.getId() == 90003L) {
            return getTopChannels();
        } else if (category.getId() >= 100000 && (topCategories != null)) {
            // Ids from 100000 up index the top categories
            int index = (int) (category.getId() - 100000);
            // For id 100002 the index is 2, the third top category.
            return topCategories.get(index).getChannels();
        }

        ArrayList<Channel> channels = new ArrayList<>();
        if (getActiveChannels() != null) {
            for (Channel channel : getActiveChannels()) {
                if (channel.getCategories() == null) continue;
                for (ChannelCategory c : channel.getCategories()) {
                    if (c.getId() == category.getId()) {
                        if (!channels.contains(channel)) {
                            channels.add(channel);
                        }
                    }
                }
            }
        }
        return channels;
    }

    public static int getCategoryChannelCount(ChannelCategory category, Context context) {
        ArrayList<Channel> channels = getCategoryChannels(category, context);
        // getChannels can return null before the first load, and that counts as 0.
        return channels != null ? channels.size() : 0;
    }

    /**
     * Collects favorites from the active list and sorts them by favorite order, where 0 means
     * unset and becomes id plus 100000. With orders below 100000, unset ones follow the ordered
     * ones by id. Example: A order 3, B order 0 id 7 (100007), C order 1 sort as C, A, B.
     */
    public static ArrayList<Channel> getFavoriteChannels() {
        ArrayList<Channel> result = new ArrayList<>();

        if (getActiveChannels() != null) {
            for (Channel c : getActiveChannels()) {
                if (c.isFavorite()) {
                    result.add(c);
                }
            }
        }

        Collections.sort(result, new Comparator<Channel>() {
            @Override
            public int compare(Channel c1, Channel c2) {
                int v1 = c1.getFavoriteOrder();
                v1 = v1 == 0 ? c1.getId() + 100000 : v1;
                int v2 = c2.getFavoriteOrder();
                v2 = v2 == 0 ? c2.getId() + 100000 : v2;
                return v1 - v2;
            }
        });

        return result;
    }

    public static ChannelCategory getFavoriteCategory(Context context) {
        if (favoriteCategory == null) {
            favoriteCategory = new ChannelCategory(90002L,
                    0, context.getString(R.string.favorite_channels_category_title),
                    null, null);
        }

        return favoriteCategory;
    }

    /**
     * Chooses between the full list and the adult-free copy by showFiltered; null before the first
     * load.
     */
    private static ArrayList<Channel> getActiveChannels() {
        return showFiltered ? visibleChannels : allChannels;
    }

    public static ChannelCategory getMainCategory() {
        if ((categories != null) && !categories.isEmpty()) {
            for (ChannelCategory c : categories) {
                if (c.getId() == 0) return c;
            }
        }

        return null;
    }

    public static ArrayList<Channel> getCurrentChannels() {
        ChannelCategory mainCategory = getMainCategory();
        if (mainCategory == null) return null;
        // A null context is fine because getCategoryChannels does not read it; id 0 takes the scan
        // path.
        return getCategoryChannels(mainCategory, null);
    }

    /**
     * Resolves the stored ids in their order against the active list, skipping ids with no
     * channel; returns an empty list, never null.
     */
    public static ArrayList<Channel> getTopChannels() {
        ArrayList<Channel> topChannelsList = new ArrayList<>();

        if ((topChannels != null) && (topChannels.getData() != null)) {
            for (Integer channelId : topChannels.getData()) {
                Channel channel = getChannelById(channelId);
                if (channel != null) {
                    topChannelsList.add(channel);
                }
            }
        }

        return topChannelsList;
    }

    /**
     * Only the main category's channels are checked, matched by id; false for a null target or
     * when there is no main category.
     */
    public static boolean containsChannel(Channel targetChannel) {
        if (targetChannel == null) return false;

        ArrayList<Channel> channels = getCurrentChannels();
        if (channels == null) return false;

        for (Channel channel : channels) {
            if (channel.getId() == targetChannel.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirrors addFavorite: the flag is cleared at once and the broadcast goes out without waiting
     * for the server.
     */
    public static void removeFavorite(Context context, Channel channel) {
        channel.setFavorite(false);

        ApiClient.removeFavorite(channel.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

        Intent intent = new Intent("triolan.Broadcast.ChannelRemovedFromFavorites");
        intent.putExtra("triolan.Broadcast.Extra.ChannelID", channel.getId());
        BroadcastUtils.sendBroadcastSafely(context, intent);
    }
}
