/*
 * Holds optional Payment entries under the JSON keys card and google_play, and either may be null.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class VodPurchase(
    @SerializedName("card")
    val card: Payment?,
    @SerializedName("google_play")
    val googlePlay: Payment?
)
