package ua.lormelor.common.models

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * id has no SerializedName and is a var, unlike the other fields.
 */
data class TopCategory(
    var id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("channels")
    val channels: ArrayList<Channel>,
)
