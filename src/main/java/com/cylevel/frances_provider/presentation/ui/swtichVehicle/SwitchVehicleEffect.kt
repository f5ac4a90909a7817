/*
 * Sealed set of events for the switch-vehicle view, each a data class carrying a visibility flag,
 * a VehicleInfoItemResponseModel, or suggestion strings tagged with a VehicleInfoType.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

import com.cylevel.frances_provider.api.response.VehicleInfoItemResponseModel
import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class SwitchVehicleEffect : ViewEvent {

    data class ToggleRequiredTextView(val visible: Boolean) : SwitchVehicleEffect()

    data class AutoFillVinCodeInfo(val info: VehicleInfoItemResponseModel) : SwitchVehicleEffect()

    data class RenderSuggestionsList(val type: VehicleInfoType, val results: List<String>) : SwitchVehicleEffect()
}
