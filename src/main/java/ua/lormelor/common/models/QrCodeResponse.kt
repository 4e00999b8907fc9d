package ua.lormelor.common.models

import serialization.JsonName

/**
 * This holds a single QrCode under "data" rather than a list.
 */
data class QrCodeResponse(
    @JsonName("data")
    val data: QrCode,
)
