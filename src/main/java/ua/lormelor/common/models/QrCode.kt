package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * ttl and timestamp are kept as raw Longs with no unit conversion.
 */
data class QrCode(
    @JsonName("code")
    val code: String,
    @JsonName("ttl")
    val ttl: Long,
    @JsonName("timestamp")
    val timestamp: Long,
    @JsonName("key")
    val key: String,
)
