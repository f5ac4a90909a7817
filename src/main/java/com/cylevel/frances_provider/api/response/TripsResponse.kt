/*
 * List of trips; Gson accepts the JSON key as either TripsInfo or Tripsinfo.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class TripsResponse(
        @field:SerializedName(value = "TripsInfo", alternate = ["Tripsinfo"])
        val tripsInfoList: List<TripDetails>
)
