package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The list itself may be null, so callers must handle its absence.
 */
data class TopCategoriesResponse(
    @JsonName("data") val data: List<TopCategory>?
)
