package ua.lormelor.common.models.vod

import u5.c_2

/**
 * Nothing in this class ties the size of list to limit or total.
 */
data class Videos(
    @c_2("limit")
    val limit: Int,
    @c_2("list")
    val list: List<Video>,
    @c_2("total")
    val total: Int
)
