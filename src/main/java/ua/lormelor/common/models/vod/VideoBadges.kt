/*
 * Pairs a list of label strings with a BadgesDelivery; with no SerializedName, the JSON keys must
 * match the property names.
 */
package ua.lormelor.common.models.vod

data class VideoBadges(
    val label: List<String>,
    val delivery: BadgesDelivery,
)
