package ua.lormelor.common.models.vod

import u5.c_2

/**
 * Both payment options are nullable, so either, both or neither may be set.
 */
data class VodPurchase(
    @c_2("card")
    val card: Payment?,
    @c_2("google_play")
    val googlePlay: Payment?
)
