/*
 * Gson model of a user record, where paid may be null and register and login are read as Date
 * values.
 */
package ua.lormelor.common.models.vod

import java.util.Date

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    val id: Int,
    @SerializedName("uid")
    val uid: Int,
    @SerializedName("operator")
    val operator: String,
    @SerializedName("paid")
    val paid: Paid?,
    @SerializedName("register")
    val register: Date,
    @SerializedName("login")
    val login: Date
)
