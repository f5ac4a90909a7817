/*
 * One trip as parsed from JSON, with most values kept as raw strings. The status and the pick-up
 * and drop-off flags stay private. The derived properties below turn them into a TripStatusCode
 * and booleans, computing them again on each read, and getFullName joins the member's names.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class TripDetails (
        @field:SerializedName("TripId")
        val tripId: Int,
        @field:SerializedName("TripGroupId")
        val tripGroupId: String,
        @field:SerializedName("PickUpActualTime")
        val pickupActualTime: String,
        @field:SerializedName(value = "PickUpScheduleTime", alternate = ["PickUpTime"])
        val pickupScheduleTime: String?,
        @field:SerializedName("MemberLastName")
        val lastName: String,
        @field:SerializedName("MemberFirstName")
        val firstName: String,
        @field:SerializedName("PickUpAddress")
        val pickupAddress: String,
        @field:SerializedName("DropOffAddress")
        val dropOffAddress: String,
        @field:SerializedName("TripStatus")
        private val tripStatus: String,
        @field:SerializedName("IsPickedUp")
        private val isPickedUp: String,
        @field:SerializedName("IsDroppedOff")
        private val isDroppedOff: String,
        @field:SerializedName("Rating")
        val rating: String,
        @field:SerializedName("ParentMessageId")
        val parentMessageId: Int,
        @field:SerializedName("DriverSignatureContent")
        val driverSignature: String,
        @field:SerializedName("MemberSignatureContent")
        val memberSignature: String,
        @field:SerializedName("AppointmentTime")
        val appointmentTime: String,
        @field:SerializedName("IsDefaultSignature")
        val isDefaultSign: String,
        @field:SerializedName("DropOffTime")
        val dropOffTime: String,
        @field:SerializedName("MemberPhoneNumber")
        val phoneNumber : String,
        @field:SerializedName("Note")
        val note : String,
        @field:SerializedName("MOT")
        val mot : String
) {
    // Looks up the raw letter each time it is read; an unknown or differently cased letter, such
    // as "p", gives null.
    val status get() = TripStatusCode.fromLetter(tripStatus)
    fun getFullName() : String {
        // Joins first name, one space and last name, so "Ann" and "Lee" give "Ann Lee".
        return "$firstName $lastName"
    }
    // True only when the text is true in any letter case, such as "TRUE"; "1" or "yes" give false.
    val pickedUp get() = isPickedUp.equals("true", ignoreCase = true)
    val droppedOff get() = isDroppedOff.equals("true", ignoreCase = true)
}
