package ua.lormelor.common.models

import java.util.ArrayList
import com.google.gson.annotations.SerializedName as JsonName

/**
 * id has no JsonName and is a var, unlike the other fields.
 */
data class TopCategory(
    var id: Long,
    @JsonName("name")
    val name: String,
    @JsonName("channels")
    val channels: ArrayList<Channel>,
)
