/*
 * Gson request body naming the driver, the trip and the current coordinates; its key is spelled
 * "DriverID", not "DriverId".
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class CancelTripAtDoorRequestParam(
        @SerializedName("DriverID") val driverId: Int,
        @SerializedName("TripId") val tripId: Int,
        @SerializedName("Latitude") val latitude: Double,
        @SerializedName("Longitude") val longitude: Double
)
