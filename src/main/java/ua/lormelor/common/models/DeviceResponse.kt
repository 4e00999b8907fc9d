package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Unlike TopCategoriesResponse, this device list is declared non-nullable.
 */
data class DeviceResponse(
    @JsonName("data")
    val data: List<Device>
)
