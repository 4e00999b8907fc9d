package ua.lormelor.common.models.vod

import java.util.Date

import u5.c_2

/**
 * Generic over the payload T; message is the only nullable field.
 */
data class VodResponse<T>(
    @c_2("code")
    val code: Int,
    @c_2("message")
    val message: String?,
    @c_2("data")
    val data: T,
    @c_2("result")
    val result: String,
    @c_2("ttl")
    val ttl: Date
)
