/*
 * Gson model of a QR code: code and key as strings, ttl and timestamp as raw longs.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class QrCode(
    @SerializedName("code")
    val code: String,
    @SerializedName("ttl")
    val ttl: Long,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("key")
    val key: String,
)
