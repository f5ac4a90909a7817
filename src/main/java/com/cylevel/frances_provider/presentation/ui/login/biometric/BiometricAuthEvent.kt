/*
 * Events the biometric view model sends to its fragment; the only one is a prompt request.
 */
package com.cylevel.frances_provider.presentation.ui.login.biometric

import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class BiometricAuthEvent : ViewEvent {
    object ShowBiometricPrompt : BiometricAuthEvent()
}
