package com.cylevel.frances_provider.remotenotification.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

/**
 * Data of the trip notifications (types 1, 3 and 4): the ride whose details open on tap.
 */
@Parcel
data class NotificationTripData(
        @field:SerializedName("TripId")
        @JvmField
        var tripId: Int = 0
)
