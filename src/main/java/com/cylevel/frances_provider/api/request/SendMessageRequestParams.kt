/*
 * Gson request body for a trip message; the Kotlin name message maps to the JSON key "Text",
 * alongside parentMessageId and driverId.
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class SendMessageRequestParams(
    @SerializedName("TripId") val tripId: Int,
    @SerializedName("Text") val message: String,
    @SerializedName("ParentMessageId") val parentMessageId: Int,
    @SerializedName("DriverId") val driverId: Int
)
