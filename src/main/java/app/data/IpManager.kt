/*
 * Keeps the client IP that goes into API headers, where a forced override takes precedence over a
 * default learned from the server. refreshIp asks the billing service for the current address,
 * stores it as the default and broadcasts when it changes. overrideIpWithDefault pins a fixed
 * address, and while it is pinned refreshIp does nothing.
 */
package app.data

import android.content.Context
import android.content.Intent
import connection.BroadcastUtils
import api.ApiClient
import api.ApiErrorReporter
import api.ApiHeaders
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ua.lormelor.common.models.MyIp
import logging.Logger

object IpManager {
    /**
     * An empty string means no override; within this object only clearIp empties it again.
     */
    private var overrideIp: String = ""
    private var defaultIp: String? = null

    @JvmStatic
    fun getIp(): String? {
        return if (overrideIp.isNotEmpty()) overrideIp else defaultIp
    }

    fun setDefaultIp(ip: String?) {
        defaultIp = ip
    }

    @JvmStatic
    fun clearIp() {
        Logger.log("clearIp")
        overrideIp = ""
    }

    @JvmStatic
    fun refreshIp(context: Context?) {
        val provider = ProviderRepository.currentProvider()
        val billingAuthUrl = provider?.billingAuthUrl
        if (billingAuthUrl.isNullOrEmpty()) return
        if (billingAuthUrl.contains("dummy")) return
        // An active override blocks refreshing, so a server answer never replaces a pinned
        // address.
        if (overrideIp.isNotEmpty()) return
        Logger.log("refresh")
        ApiClient.getMyIp(billingAuthUrl, object : Callback<MyIp> {
            override fun onResponse(call: Call<MyIp>, response: Response<MyIp>) {
                if (response.isSuccessful && response.body() != null) {
                    val newIp = response.body()?.ip
                    Logger.log("newIp $newIp")
                    ApiHeaders.setIp(newIp)
                    Logger.log("refreshIp: ip ${getIp()}, newIp $newIp")

                    // The header above is updated either way; the default is stored and broadcast
                    // only on a change.
                    if (getIp() != newIp) {
                        setDefaultIp(newIp)
                        sendIpUpdatedBroadcast(context)
                    }
                    return
                }
                // With a null context an unsuccessful response changes nothing, not even the
                // header.
                context?.let {
                    ApiHeaders.setIp("")
                    // No known address means no lookup has succeeded yet, so the error is
                    // reported; otherwise listeners hear of the change before the default is
                    // cleared below.
                    if (getIp() == null) {
                        ApiErrorReporter.reportError(it, response, "get ip")
                    } else {
                        sendIpUpdatedBroadcast(it)
                    }
                    setDefaultIp(null)
                }
            }

            override fun onFailure(call: Call<MyIp>, t: Throwable) {}
        })
    }

    private fun sendIpUpdatedBroadcast(context: Context?) {
        val intent = Intent("triolan.Broadcast.IpUpdated")
        BroadcastUtils.sendBroadcastSafely(context, intent)
    }

    fun overrideIpWithDefault(context: Context) {
        overrideIp = "203.0.113.10"
        ApiHeaders.setIp(overrideIp)
        sendIpUpdatedBroadcast(context)
    }
}
