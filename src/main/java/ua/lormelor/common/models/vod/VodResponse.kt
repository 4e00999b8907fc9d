/*
 * Generic Gson envelope whose data takes type T, next to code, an optional message, result and a
 * ttl Date; Gson needs the full parameterized type to build T.
 */
package ua.lormelor.common.models.vod

import java.util.Date

import com.google.gson.annotations.SerializedName

data class VodResponse<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: T,
    @SerializedName("result")
    val result: String,
    @SerializedName("ttl")
    val ttl: Date
)
