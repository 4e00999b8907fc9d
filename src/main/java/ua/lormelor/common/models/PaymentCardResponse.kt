package ua.lormelor.common.models

import serialization.JsonName

/**
 * This is a non-null list of cards read from the "data" key.
 */
data class PaymentCardResponse(
    @JsonName("data")
    val data: List<PaymentCard>
)
