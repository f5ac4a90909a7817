/*
 * One vehicle record that exposes make, model and colour; the VIN and the nullable driver id are
 * private to this class.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class VehicleInfoItemResponseModel (
    @field:SerializedName("Make")
    val make: String,
    @field:SerializedName("Model")
    val model: String,
    @field:SerializedName("Color")
    val color: String,
    @field:SerializedName("VIN")
    private val vin: String,
    @field:SerializedName("DriverId")
    private val driverId: Int?
)
