/*
 * Caches a lightweight program guide for the channel list in static fields and answers current and
 * upcoming program queries from it. updateLitePrograms decides from the TTL and liteRetryAfter
 * whether to fetch, and fetchLitePrograms sends the channel ids, stores a non-empty body and
 * broadcasts, or sets a retry time. liteUpdating keeps one request in flight; reset clears the
 * data and that flag but not the retry time.
 */
package app.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.LitePrograms;
import ua.lormelor.common.models.Program;

import api.ApiClient;
import connection.BroadcastUtils;
import logging.Logger;

public class LiteProgramCache {

    private static boolean liteUpdating = false;
    private static LitePrograms litePrograms;

    static void notifyUpdated(Context forContext) {
        sendLiteProgramsUpdated(forContext);
    }

    private static void sendLiteProgramsUpdated(Context context) {
        BroadcastUtils.sendBroadcastSafely(context, new Intent("triolan.Broadcast.LiteProgramUpdated"));
    }

    public static void reset() {
        litePrograms = null;
        liteUpdating = false;
    }

    /**
     * Returns the first program, in list order, that starts after now; null when nothing is
     * loaded, the channel is null or its id has no entry.
     */
    public static Program getUpcomingLiteProgram(Channel channel) {
        if (litePrograms == null) return null;
        if (channel == null) return null;

        Map<Integer, ArrayList<Program>> data = litePrograms.getData();
        int cId = channel.getId();
        Date now = new Date();

        if (data.keySet().contains(cId)) {
            for (Program p : data.get(cId)) {
                if (p.getStart().after(now) && p.getStop().after(now)) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Same search with a start strictly before now and a stop after now; a program starting
     * exactly now is not current.
     */
    public static Program getCurrentLiteProgram(Channel channel) {
        if (litePrograms == null) return null;
        if (channel == null) return null;

        Map<Integer, ArrayList<Program>> data = litePrograms.getData();
        int cId = channel.getId();
        Date now = new Date();

        if (data.keySet().contains(cId)) {
            for (Program p : data.get(cId)) {
                if (p.getStart().before(now) && p.getStop().after(now)) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Time in milliseconds before which no new fetch is made.
     */
    private static long liteRetryAfter;

    public static void updateLitePrograms(Context context) {
        Logger.log("updateLitePrograms");
        // The active channel list from ChannelProvider; before its first load this is null and
        // nothing is fetched.
        List<Channel> channels = ChannelProvider.getChannels();
        if (channels == null) {
            Logger.log("channels is NULL");
            return;
        }
        Logger.log("lite %s", BroadcastUtils.toJson(litePrograms));
        long now = System.currentTimeMillis();

        // Fetches when the loaded data is past its TTL, or when nothing is loaded, once the retry
        // time has passed. liteRetryAfter starts at 0, so the first call fetches. An empty body
        // waits 1 hour, for example from T to T + 3 600 000 ms. A failure waits 15 minutes.
        boolean outdated = litePrograms != null && litePrograms.getTtl().getTime() < now && now > liteRetryAfter;
        boolean retryLater = litePrograms == null && System.currentTimeMillis() > liteRetryAfter;
        if (outdated || retryLater) {
            // LinkedHashSet drops duplicate ids and keeps the channel order.
            Set<Integer> ids = new LinkedHashSet<>();
            for (Channel c : channels) {
                ids.add(c.getId());
            }

            fetchLitePrograms(context, ids);
        }
    }

    private static void fetchLitePrograms(Context context, Set<Integer> channelIds) {
        if (liteUpdating) return;
        if (!ProviderRepository.isReady()) return;
        if (channelIds.size() < 1) return;

        Logger.log("Will updateLiteProgramsFromRemote");
        liteUpdating = true;

        ApiClient.getLitePrograms(channelIds, new Callback<LitePrograms>() {
            @Override
            public void onResponse(Call<LitePrograms> call, Response<LitePrograms> response) {
                // Cleared first so a later updateLitePrograms may fetch again whatever the body
                // holds.
                liteUpdating = false;

                LitePrograms programs = response.body();
                if (programs != null) {
                    litePrograms = programs;
                    notifyUpdated(context);
                } else {
                    // An empty body keeps any earlier data, so the TTL check stays true and only
                    // liteRetryAfter holds the next fetch back.
                    liteRetryAfter = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
                }
            }

            @Override
            public void onFailure(Call<LitePrograms> call, Throwable t) {
                Logger.error(t.getLocalizedMessage());
                liteRetryAfter = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15);
                // Dropping the data makes both getters return null until a later fetch succeeds.
                litePrograms = null;
                liteUpdating = false;
            }
        });
    }

}
