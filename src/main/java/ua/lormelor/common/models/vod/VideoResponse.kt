package ua.lormelor.common.models.vod

import java.util.Date

import u5.c_2

/**
 * The Video sits in property video under "data"; ttl is a Date.
 */
data class VideoResponse(
    @c_2("code")
    val code: Int,
    @c_2("data")
    val video: Video,
    @c_2("result")
    val result: String,
    @c_2("ttl")
    val ttl: Date
)
