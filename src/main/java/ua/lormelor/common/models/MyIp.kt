package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The address is kept as plain text and is not parsed here.
 */
data class MyIp(
    @JsonName("ip")
    val ip: String
)
