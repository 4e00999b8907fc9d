package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * A card is known only by its alias and mask, and exp stays a raw string.
 */
data class PaymentCard(
    @JsonName("alias")
    val alias: String,
    @JsonName("mask")
    val mask: String,
    @JsonName("exp")
    val exp: String
)
