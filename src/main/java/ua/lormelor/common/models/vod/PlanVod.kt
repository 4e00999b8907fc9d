package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/** The VOD part of a plan: its description and splash image. */
data class PlanVod(
    @SerializedName("description")
    val description: String?,
    @SerializedName("splash")
    val splash: String?
)
