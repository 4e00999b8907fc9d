/*
 * Wraps "data" as a nullable TopCategory list, so callers must handle null.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class TopCategoriesResponse(
    @SerializedName("data") val data: List<TopCategory>?
)
