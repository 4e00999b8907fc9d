/*
 * Wraps the "data" array of Device entries returned in one reply.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class DeviceResponse(
    @SerializedName("data")
    val data: List<Device>
)
