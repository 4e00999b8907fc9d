package ua.lormelor.common.models.vod

import u5.c_2

/**
 * Neither field is nullable, so both must be supplied on construction.
 */
data class Thumbsline(
    @c_2("id")
    val id: Int,
    @c_2("url")
    val url: String
)
