package ua.lormelor.common.models.vod

import u5.c_2

/**
 * ttl is a Long here, whereas the response wrappers hold a Date.
 */
data class VodSearch(
    @c_2("video")
    val videos: Videos,
    @c_2("people")
    val peoples: Peoples,
    @c_2("ttl")
    val ttl: Long
)
