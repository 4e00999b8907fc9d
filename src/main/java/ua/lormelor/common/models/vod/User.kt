package ua.lormelor.common.models.vod

import java.util.Date

import u5.c_2

/**
 * paid is the only nullable field; register and login are required Dates.
 */
data class User(
    @c_2("id")
    val id: Int,
    @c_2("uid")
    val uid: Int,
    @c_2("operator")
    val operator: String,
    @c_2("paid")
    val paid: Paid?,
    @c_2("register")
    val register: Date,
    @c_2("login")
    val login: Date
)
