package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Timestamps stay as raw strings, so any date parsing is up to callers.
 */
data class Device(
    @JsonName("uuid")
    val uuid: String,
    @JsonName("name")
    val name: String,
    @JsonName("created_at")
    val created: String,
    @JsonName("updated_at")
    val updated: String
)
