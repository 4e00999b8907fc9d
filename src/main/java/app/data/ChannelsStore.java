package app.data;

import logging.Logger;

/**
 * Data kept per channel of the loaded list: the full programme lists. A new channel list makes
 * them stale, so they are dropped and fetched again on demand.
 */
public class ChannelsStore {

    public static void clear() {
        Logger.log("ChannelsStore clear");
        ProgramCache.clear();
    }
}
