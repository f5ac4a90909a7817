/*
 * One-off actions the settings view model asks the fragment to carry out.
 */
package com.cylevel.frances_provider.presentation.ui.settings

import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class SettingsEvent : ViewEvent {
    object Logout : SettingsEvent()
    object ChangeSignature : SettingsEvent()
    object SwitchVehicle : SettingsEvent()
}
