/*
 * Defines the one-shot commands the ride details view model sends to its fragment: open a
 * signature picker or show the delete dialog.
 */
package com.cylevel.frances_provider.presentation.ui.ridedetails

import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class RideDetailsEvent : ViewEvent {
    data class OpenSignaturePicker(val isDriverSign: Boolean) : RideDetailsEvent()
    object ShowDeleteDialog : RideDetailsEvent()
}
