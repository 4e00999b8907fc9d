/*
 * Gson model for a device entry: uuid, name, and its created_at and updated_at timestamps kept as
 * raw strings.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("created_at")
    val created: String,
    @SerializedName("updated_at")
    val updated: String
)
