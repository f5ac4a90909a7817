/*
 * State holding the captured signature as a Base64 string, empty when none exists.
 */
package com.cylevel.frances_provider.presentation.ui.signature

import com.cylevel.frances_provider.presentation.base.ViewState

data class SignatureViewState(
    val signature: String = "" // Base64 encoded signature
) : ViewState {
    fun hasSignature() = signature.isNotBlank()
}
