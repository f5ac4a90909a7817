/*
 * One-off view events for the signature screen; only clearing the pad.
 */
package com.cylevel.frances_provider.presentation.ui.signature

import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class SignatureEvent : ViewEvent {
    object ClearSignature : SignatureEvent()
}
