/*
 * Gson model that pairs a numeric id with a url string read from JSON.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Thumbsline(
    @SerializedName("id")
    val id: Int,
    @SerializedName("url")
    val url: String
)
