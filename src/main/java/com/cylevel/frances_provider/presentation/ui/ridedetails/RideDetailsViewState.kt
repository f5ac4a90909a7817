/*
 * Holds the ride details screen's state as one value: the times, pickup and drop-off flags,
 * rating, signature hashes, trip and patient data, and which controls are enabled or visible. By
 * default every string is empty, every flag is false, the rating is zero and the buttons layout is
 * visible.
 */
package com.cylevel.frances_provider.presentation.ui.ridedetails

import com.cylevel.frances_provider.presentation.base.LoadingView

/**
 * motType is the only nullable field, so readers must handle null as well as its empty default.
 * isLoading is the only var, as the LoadingView override requires.
 */
data class RideDetailsViewState(
    val pickupScheduleTime: String = "",
    val appointmentTime: String = "",
    val pickupTime: String = "",
    val dropOffTime: String = "",
    val isPickedUp: Boolean = false,
    val isDroppedOff: Boolean = false,
    val rating: Int = 0,
    val driverSignHash: String = "",
    val patientSignHash: String = "",
    val motType: String? = "",
    val isDefaultSign: Boolean = false,
    val phoneNumber: String = "",
    val tripId: String = "",
    val patientName: String = "",
    val providersNotes: String = "",
    val isPickedUpEnabled: Boolean = false,
    val isDroppedOffEnabled: Boolean = false,
    val isDriverSignEnabled: Boolean = false,
    val isPatientSignEnabled: Boolean = false,
    val isCadButtonEnabled: Boolean = false,
    val isSaveButtonEnabled: Boolean = false,
    val isButtonsLayoutVisible: Boolean = true,
    val isRatingEnabled: Boolean = false,
    val isDefaultSignEnabled: Boolean = false,
    override var isLoading: Boolean = false
): LoadingView
