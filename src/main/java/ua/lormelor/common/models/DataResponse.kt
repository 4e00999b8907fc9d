package ua.lormelor.common.models

import java.util.Date
import com.google.gson.annotations.SerializedName as JsonName

/**
 * ttl defaults to null, so a payload without it still builds a DataResponse.
 */
data class DataResponse<T>(
    @JsonName("data")
    val data: T,
    @JsonName("ttl")
    val ttl: Date? = null,
)
