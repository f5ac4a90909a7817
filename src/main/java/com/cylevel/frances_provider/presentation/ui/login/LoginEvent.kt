/*
 * Defines one-off login screen events; only Initial exists, posted at start.
 */
package com.cylevel.frances_provider.presentation.ui.login

import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class LoginEvent: ViewEvent {
    object Initial: LoginEvent()
}
