/*
 * A page of per-trip message summaries; the list may be null, and the total record count and the
 * result code are private.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class TripMessagesResponse (
        @field:SerializedName("TripsMessages")
        val tripsMessages: List<TripsMessage>?,
        @field:SerializedName("TotalRecords")
        private val totalRecords: Int,
        @field:SerializedName("Result")
        private val result: Int
)
