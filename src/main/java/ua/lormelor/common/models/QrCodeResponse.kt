/*
 * Wraps a single QrCode object found under the "data" key.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class QrCodeResponse(
    @SerializedName("data")
    val data: QrCode,
)
