/*
 * Holds the single "ip" string read from a JSON reply.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class MyIp(
    @SerializedName("ip")
    val ip: String
)
