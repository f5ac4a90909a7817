/*
 * Gson request body that reports a trip's pickup and drop-off flags, location, times, driver and
 * member signatures, and a rating.
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

/**
 * None of the sixteen parameters is nullable or has a default, so callers must supply every value,
 * including both signature strings. Times are plain strings whose format the caller sets.
 */
data class UpdateTripDetailsRequestParams(
        @SerializedName("TripId") val tripId: Int,
        @SerializedName("DriverId") val driverId: Int,
        @SerializedName("ProviderUsername") val providerUserName: String,
        @SerializedName("IsPickedUp") val isPickedUp: Boolean,
        @SerializedName("IsDroppedOff") val isDroppedOff: Boolean,
        @SerializedName("Latitude") val latitude: Double,
        @SerializedName("Longitude") val longitude: Double,
        @SerializedName("PickUpTime") val pickupTime: String,
        @SerializedName("DropOffTime") val dropOffTime: String,
        @SerializedName("DriverSignatureContent") val driverSignature: String,
        @SerializedName("MemberSignatureContent") val memberSignature: String,
        @SerializedName("SignatureType") val signatureType: String,
        @SerializedName("IsDriverSignature") val isDriverSignature: Boolean,
        @SerializedName("IsMemberSignature") val isMemberSignature: Boolean,
        @SerializedName("Rating") val rating: Int,
        @SerializedName("IsDefaultSignature") val isDefaultSignature: Boolean
)
