/*
 * Caches top banners fetched from the API, drops those whose channel is unknown, and can narrow
 * them to one channel category. updateTopBanners refetches when the cache is empty or past its
 * ttl. Otherwise it compares the current list with the one filterBannersByCategory last built and
 * broadcasts when their sizes differ. An atomic flag stops a second fetch while one is in flight.
 */
package app.data

import android.content.Context
import android.content.Intent
import api.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.TopBanner
import ua.lormelor.common.models.TopBanners
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

object TopBannersManager {
    private var topBanners: TopBanners? = null
    /**
     * Holds the list before category filtering; updateTopBanners compares against it.
     */
    private var cachedBanners: List<TopBanner>? = null
    private val loadingState = AtomicBoolean(false)

    fun getTopBanners(): TopBanners? = topBanners

    fun setTopBanners(top: TopBanners?) {
        topBanners = top
    }

    private fun sendBannersUpdatedBroadcast(context: Context) {
        context.sendBroadcast(Intent("triolan.Broadcast.TopBannersUpdated"))
    }

    @JvmStatic
    fun clearTopBanners() {
        topBanners = null
        cachedBanners = null
    }

    @JvmStatic
    fun getAllBanners(): List<TopBanner>? {
        return filterBannersByCategory(null, null)
    }

    fun filterBannersByCategory(category: ChannelCategory?, context: Context?): List<TopBanner>? {
        val unfiltered = buildBannerList()
        // Cached before category filtering, so updateTopBanners compares against the whole visible
        // list.
        cachedBanners = unfiltered

        if (category == null || context == null) return unfiltered

        val categoryChannels = ChannelProvider.getCategoryChannels(category, context)
        if (categoryChannels == null) return unfiltered

        val channelIds = categoryChannels.map { it.id }
        // Only channel banners (type 2) are narrowed to the category; other types pass through.
        return unfiltered?.filter { banner ->
            banner.type != 2 || banner.channelId in channelIds
        }
    }

    // Keeps the banners that open an action, and the channel banners whose channel is known.
    private fun buildBannerList(): List<TopBanner>? {
        // Example: a type 1 banner with channelId 0 is kept, and with channelId 5 it is kept only
        // if channel 5 is found.
        val list = topBanners?.data ?: return null
        return list.filter {
            (it.type != 2 && it.channelId <= 0) || ChannelProvider.getChannelById(it.channelId) != null
        }
    }

    private fun requestTopBanners(context: Context) {
        if (loadingState.get()) return

        // Without a channel list nothing is requested and the loading flag stays false.
        val channels = ChannelProvider.getChannels() ?: return
        val channelIds = channels.map { it.id }.toSet()

        loadingState.set(true)
        ApiClient.fetchTopBanners(channelIds, TopBannersCallback(context))
    }

    fun getLoadingState(): AtomicBoolean = loadingState

    @JvmStatic
    fun updateTopBanners(context: Context) {
        Logger.log("updateTopBanners lormelor")
        if (!ProviderRepository.isReady()) return
        // A missing ttl counts as 0, so banners without one are always treated as expired.
        val expired = topBanners == null ||
            (topBanners?.ttl?.time ?: 0) < System.currentTimeMillis()
        if (expired) {
            requestTopBanners(context)
            return
        }

        // Notify only when the visible banner list changed since the last build.
        val current = buildBannerList()
        if (current == null && cachedBanners == null) return
        // Only sizes are compared, so a change that keeps the count is not broadcast;
        // cachedBanners changes only in filterBannersByCategory, so the broadcast repeats until
        // that runs.
        if (current != null && current.size == cachedBanners?.size) return

        Logger.log("Size changed")
        sendBannersUpdatedBroadcast(context)
    }

    class TopBannersCallback(private val context: Context) : Callback<TopBanners> {

        override fun onResponse(call: Call<TopBanners>, response: Response<TopBanners>) {
            getLoadingState().set(false)
            if (response.isSuccessful) {
                setTopBanners(response.body())
                // A successful response with no body also empties the cache, so the next update
                // refetches.
                if (getTopBanners() == null) {
                    Logger.log("getTopBanners onResponse NULL body")
                    return
                }
                Logger.log("getTopBanners successful %s", getTopBanners()?.data?.size)
                sendBannersUpdatedBroadcast(context)
                return
            }
            Logger.log(
                "getTopBanners NOT successful; message %s, code %s",
                response.message(), response.code()
            )
        }

        override fun onFailure(call: Call<TopBanners>, t: Throwable) {
            Logger.logError(t, "getTopBanners onFailure")
            getLoadingState().set(false)
        }
    }
}
