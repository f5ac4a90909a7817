/*
 * Screen state: message text and retry-button visibility, empty and hidden by default.
 */
package com.cylevel.frances_provider.presentation.ui.login.biometric

import com.cylevel.frances_provider.presentation.base.ViewState

data class BiometricAuthViewState(
    val message: String = "",
    val isRetryButtonVisible: Boolean = false
) : ViewState
