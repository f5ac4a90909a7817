/*
 * Gson request body for a driver's VIN; the vin is required, while make, model and color may be
 * null.
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class ConfirmVinRequestParams(
        @SerializedName("DriverId") val driverId: Int,
        @SerializedName("Vin") val vin: String,
        @SerializedName("Make") val make: String?,
        @SerializedName("Model") val model: String?,
        @SerializedName("Color") val color: String?
)
