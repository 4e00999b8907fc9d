package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The token sits at the top level with no "data" wrapper.
 */
data class TokenResponse(
    @JsonName("token")
    val token: String,
)
