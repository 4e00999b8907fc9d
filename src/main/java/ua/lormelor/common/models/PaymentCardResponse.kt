package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * This is a non-null list of cards read from the "data" key.
 */
data class PaymentCardResponse(
    @JsonName("data")
    val data: List<PaymentCard>
)
