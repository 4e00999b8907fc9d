/*
 * One page of Video items with its limit and total count, read from the keys limit, list and
 * total.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Videos(
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("list")
    val list: List<Video>,
    @SerializedName("total")
    val total: Int
)
