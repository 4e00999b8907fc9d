/*
 * Gson-mapped reply holding codeLength and ttl, both read as plain integers.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class AuthSmsSendResponse(
    @SerializedName("codeLength")
    val codeLength: Int,
    @SerializedName("ttl")
    val ttl: Int,
)
