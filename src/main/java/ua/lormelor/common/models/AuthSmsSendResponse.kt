package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Neither Int has a default, so every construction must supply both values.
 */
data class AuthSmsSendResponse(
    @JsonName("codeLength")
    val codeLength: Int,
    @JsonName("ttl")
    val ttl: Int,
)
