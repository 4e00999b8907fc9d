/*
 * Wraps the "data" array of PaymentCard entries from one reply.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class PaymentCardResponse(
    @SerializedName("data")
    val data: List<PaymentCard>
)
