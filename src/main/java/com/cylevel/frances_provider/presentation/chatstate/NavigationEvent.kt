/*
 * Lists every navigation request the UI can hand to AppNavigator. Objects stand for screens that
 * need no data. Data classes carry ids, coordinates, a phone number, a vehicle mode or a
 * signature.
 */
package com.cylevel.frances_provider.presentation.chatstate

import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode

sealed class NavigationEvent {
    object NavigateToHome : NavigationEvent()
    object NavigateToMessageHistory : NavigationEvent()
    object NavigateToSettings : NavigationEvent()
    object NavigateToLogin : NavigationEvent()
    object NavigateToBiometricAuth : NavigationEvent()
    object NavigateToRidesList : NavigationEvent()
    data class NavigateToRideDetails(val rideId: Int) : NavigationEvent()
    object NavigateBack : NavigationEvent()
    object Logout : NavigationEvent()

    data class OpenDialer(val phoneNumber: String) : NavigationEvent()
    data class OpenGoogleMaps(val lat: String, val lng: String) : NavigationEvent()
    data class OpenGoogleMapsWithRoute(val origin: String, val destination: String) : NavigationEvent()
    /**
     * The field order here is tripId then parentMessageID, the reverse of
     * AppNavigator.navigateToChat's parameters; use named arguments so the two Ints cannot be
     * swapped silently.
     */
    data class NavigateToChat(val tripId: Int, val parentMessageID: Int) : NavigationEvent()
    data class NavigateToSwitchVehicleScreen(val mode: SwitchVehicleMode) : NavigationEvent()
    data class NavigateBackFromSignatureWithResult(val signatureInBase64: String) : NavigationEvent()
}
