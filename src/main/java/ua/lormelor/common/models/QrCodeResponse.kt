package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * This holds a single QrCode under "data" rather than a list.
 */
data class QrCodeResponse(
    @JsonName("data")
    val data: QrCode,
)
