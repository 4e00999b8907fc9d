/*
 * Gson envelope for one Video: the JSON key data maps to video, next to a code, a result string
 * and a ttl Date.
 */
package ua.lormelor.common.models.vod

import java.util.Date

import com.google.gson.annotations.SerializedName

data class VideoResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val video: Video,
    @SerializedName("result")
    val result: String,
    @SerializedName("ttl")
    val ttl: Date
)
