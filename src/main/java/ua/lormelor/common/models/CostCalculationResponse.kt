/*
 * Holds a string map; cost parses its "cost" entry, so "12.5" gives 12.5f while a missing or
 * non-numeric value gives 0f.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class CostCalculationResponse(
    @SerializedName("data") val data: Map<String, String>
) {
    val cost get() = data["cost"]?.toFloatOrNull() ?: 0f
}
