/*
 * Gson model of a plan read from capitalized JSON keys, with nullable numbers exposed through
 * zero-defaulting getters.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class TriolanPlan(
    @SerializedName("Name")
    val name: String,
    @SerializedName("Price")
    private val priceOrNull: Int?,
    @SerializedName("Period")
    private val periodOrNull: Int?,
    @SerializedName("Channels")
    private val channelsOrNull: Int?,
) {
    /**
     * Each getter folds an absent or null JSON number to 0, so a plan missing Price reports price
     * 0.
     */
    val price get() = priceOrNull ?: 0
    val period get() = periodOrNull ?: 0
    val channels get() = channelsOrNull ?: 0

    // Raw (nullable) values are printed under their JSON-facing names
    override fun toString(): String =
        "TriolanPlan(name=$name, price=$priceOrNull, period=$periodOrNull, channels=$channelsOrNull)"
}
