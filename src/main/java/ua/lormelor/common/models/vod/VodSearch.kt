/*
 * Search result that joins videos and people from the keys video and people, with ttl as a Long
 * rather than a Date.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class VodSearch(
    @SerializedName("video")
    val videos: Videos,
    @SerializedName("people")
    val peoples: Peoples,
    @SerializedName("ttl")
    val ttl: Long
)
