/*
 * Mutable switch-vehicle form state: make, model, color and VIN text, empty by default, plus
 * LoadingView's loading flag.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

import com.cylevel.frances_provider.presentation.base.LoadingView

data class SwitchVehicleViewState(
        var vehicleMake: String = "",
        var vehicleModel: String = "",
        var vehicleColor: String = "",
        var vinCode: String = "",
        override var isLoading: Boolean = false
) : LoadingView
