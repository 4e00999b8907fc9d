/*
 * Caches full program guides per channel id and answers current, upcoming, previous and
 * next-archive queries from them. fetchPrograms hands a cached list to the listener when
 * useLitePrograms is set, and schedules a reload on the main looper after a delay when the entry
 * is missing, null or past its TTL. updateFullPrograms then runs one request per channel, tracked
 * in fullUpdatesPending, and gives the result to the caller and to listeners queued in
 * waitingListeners, broadcasting on success.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.Program;
import ua.lormelor.common.models.Programs;

import api.ApiClient;
import connection.BroadcastUtils;
import logging.Logger;

public class ProgramCache {

    /**
     * Keyed by channel id; each successful response replaces the entry for its channel.
     */
    private static Map<Integer, Programs> cache = new HashMap<>();

    /**
     * Channels with a request in flight; added before the request and removed in both callbacks.
     */
    private static ArrayList<Channel> fullUpdatesPending = new ArrayList<>();

    /** Listeners of requests that found one already in flight for their channel. */
    private static Map<Channel, ArrayList<ProgramListener>> waitingListeners = new HashMap<>();

    public static void getPrograms(Context context, Channel channel, ProgramListener listener, boolean useLitePrograms) {
        fetchPrograms(context, channel, listener, useLitePrograms, 1000);
    }

    /**
     * A channel without EPG fails at once. Without useLitePrograms, cached data is not delivered,
     * and the listener hears only from a reload. Example: TTL 10:00, now 10:05, useLitePrograms
     * true gives the cached list now, then a reload after delay ms.
     */
    public static void fetchPrograms(Context context, Channel channel, ProgramListener listener,
                                     boolean useLitePrograms, int delay) {
        if (!channel.hasEpg()) {
            if (listener != null) {
                listener.onProgramsFailed(channel);
            }

            return;
        }

        if (cache.containsKey(channel.getId())) {
            Programs programs = cache.get(channel.getId());
            if (programs != null) {
                // The listener can thus be called twice: now with cached data and again when the
                // scheduled reload answers.
                if (useLitePrograms && (listener != null)) {
                    listener.onProgramsLoaded(programs.getData(), channel);
                }

                Date now = new Date();

                Date cacheTTL = programs.getTtl();
                // A null TTL means the entry never goes stale here.
                if ((cacheTTL != null) && cacheTTL.before(now)) {
                    scheduleProgramUpdate(context, channel, listener, delay);
                }
            } else {
                scheduleProgramUpdate(context, channel, listener, delay);
            }
        } else {
            scheduleProgramUpdate(context, channel, listener, delay);
        }
    }

    /**
     * Drops every cached list; a pending request still stores its answer when it arrives.
     */
    static void clear() {
        cache.clear();
    }

    /**
     * Returns the program after current in the channel's cached list, or null when current is
     * airing now, is not found by equals, or is last. Example: list [A, B, C] with B in the past
     * gives C.
     */
    public static Program getNextArchiveProgram(Program current, Channel forChanel) {
        Logger.log("getNextArchiveProgram");
        if (cache == null) {
            Logger.log("full == null");
        } else if (current == null) {
            Logger.log("currentProgram == null");
        } else if (forChanel == null) {
            Logger.log("forChanel == null");
        }

        if ((cache != null) && (current != null) && (forChanel != null)) {
            Programs programs = cache.get(forChanel.getId());
            if (programs == null) return null;
            ArrayList<Program> programList = programs.getData();
            Date date = new Date();

            if (current.getStart().before(date) && current.getStop().after(date)) {
                Logger.log("current program %s", current.getTitle());
                return null;
            }

            int idx = programList.indexOf(current);
            Logger.log("currentIndex %s", idx);
            if ((idx == -1) || (idx == programList.size() - 1)) return null;

            Program p = programList.get(idx + 1);
            if (p != null) {
                Logger.log("program %s", p.getTitle());
            }
            return p;
        }

        return null;
    }

    /**
     * channel must not be null. First program in list order starting after now; channels without
     * EPG get null even when cached.
     */
    public static Program getUpcomingProgram(Channel channel) {
        if (cache == null) return null;

        Programs full = cache.get(channel.getId());
        if (full == null) return null;

        ArrayList<Program> programs = full.getData();

        Date now = new Date();
        if (channel.hasEpg()) {
            for (Program program : programs) {
                if (program.getStart().after(now) && program.getStop().after(now)) {
                    return program;
                }
            }
        }

        return null;
    }

    public static Program getCurrentProgram(Channel channel) {
        if ((cache != null) && (channel != null)) {
            Programs full = cache.get(channel.getId());
            if (full == null) return null;

            ArrayList<Program> programs = full.getData();

            Date now = new Date();
            if (channel.hasEpg()) {
                for (Program p : programs) {
                    if (p.getStart().before(now) && p.getStop().after(now)) {
                        return p;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Works on past programs only. If current is airing, the last past one is returned; otherwise
     * the one before current in that list. Example: past [A, B, C], current airing gives C,
     * current B gives A, current A gives null.
     */
    public static Program getPreviousProgram(Program current, Channel channel) {
        if ((cache != null) && (current != null) && (channel != null)) {
            Programs full = cache.get(channel.getId());
            if (full == null) return null;

            ArrayList<Program> programs = getPastPrograms(full);

            if (programs.size() == 0) return null;
            Date date = new Date();

            if (current.getStart().before(date) && current.getStop().after(date)) {
                return programs.get(programs.size() - 1);
            }

            int idx = programs.indexOf(current);
            if (idx < 1) return null;

            return programs.get(idx - 1);
        }

        return null;
    }

    private static ArrayList<Program> getPastPrograms(Programs programs) {
        ArrayList<Program> result = new ArrayList<>();

        Date date = new Date();

        for (Program program : programs.getData()) {
            if (program.getStop().before(date)) {
                result.add(program);
            }
        }

        return result;
    }

    private static void updateFullPrograms(Context context, Channel forChannel, ProgramListener listener) {
        // Matched with equals. A request already in flight for the channel blocks another; its
        // listener hears the answer of the one in flight.
        if (fullUpdatesPending.contains(forChannel)) {
            if (listener != null) {
                waitingListeners.computeIfAbsent(forChannel, c -> new ArrayList<>()).add(listener);
            }
            return;
        }

        // Returns without calling the listener, so a caller gets no answer while
        // ProviderRepository is not ready.
        if (!ProviderRepository.isReady()) return;

        Logger.log("OkHttp, Will updateFullProgramsFromRemote");

        // Marked before the request so later calls see the channel as in flight.
        fullUpdatesPending.add(forChannel);
        final int channelId = forChannel.getId();
        ApiClient.getFullPrograms(channelId, new Callback<Programs>() {
            @Override
            public void onResponse(Call<Programs> call, Response<Programs> response) {
                // Pending state and waiters are taken out before listeners run, so a listener that
                // fetches again starts a fresh request instead of joining a finished one.
                fullUpdatesPending.remove(forChannel);
                ArrayList<ProgramListener> waiting = waitingListeners.remove(forChannel);

                Programs programs = response.body();
                if (programs != null) {
                    cache.put(channelId, programs);

                    if (listener != null) {
                        listener.onProgramsLoaded(programs.getData(), forChannel);
                    }
                    if (waiting != null) {
                        for (ProgramListener l : waiting) {
                            l.onProgramsLoaded(programs.getData(), forChannel);
                        }
                    }

                    // Sent only on success and carries the channel id.
                    Intent intent = new Intent("triolan.Broadcast.FullProgramsUpdated");
                    intent.putExtra("triolan.Broadcast.Extra.ChannelID", forChannel.getId());
                    BroadcastUtils.sendBroadcastSafely(context, intent);
                } else {
                    if (listener != null) {
                        listener.onProgramsFailed(forChannel);
                    }
                    if (waiting != null) {
                        for (ProgramListener l : waiting) {
                            l.onProgramsFailed(forChannel);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Programs> call, Throwable t) {
                if (listener != null) {
                    listener.onProgramsFailed(forChannel);
                }
                fullUpdatesPending.remove(forChannel);
                ArrayList<ProgramListener> waiting = waitingListeners.remove(forChannel);
                if (waiting != null) {
                    for (ProgramListener l : waiting) {
                        l.onProgramsFailed(forChannel);
                    }
                }
            }
        });
    }

    /**
     * With a request in flight nothing is posted and the listener is not queued. Two calls within
     * the delay both post; the later one then finds the first in flight and joins
     * waitingListeners.
     */
    private static void scheduleProgramUpdate(Context context, Channel channel, ProgramListener listener, int delay) {
        if (fullUpdatesPending.contains(channel)) return;

        // A Handler on the main looper runs the update on the main thread after delay
        // milliseconds.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFullPrograms(context, channel, listener);
            }
        }, delay);
    }

    public interface ProgramListener {
        void onProgramsLoaded(ArrayList<Program> programs, Channel forChannel);

        void onProgramsFailed(Channel forChannel);
    }
}
