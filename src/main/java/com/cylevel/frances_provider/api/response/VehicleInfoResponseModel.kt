/*
 * Wraps the list of vehicle records parsed from the Result key.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class VehicleInfoResponseModel (
    @field:SerializedName("Result")
    val result: List<VehicleInfoItemResponseModel>
)
