/*
 * Gson model of a payment card: alias, mask and exp, all kept as unparsed strings.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class PaymentCard(
    @SerializedName("alias")
    val alias: String,
    @SerializedName("mask")
    val mask: String,
    @SerializedName("exp")
    val exp: String
)
