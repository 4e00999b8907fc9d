package ua.lormelor.common.models

import serialization.JsonName

/**
 * Unlike TopCategoriesResponse, this device list is declared non-nullable.
 */
data class DeviceResponse(
    @JsonName("data")
    val data: List<Device>
)
