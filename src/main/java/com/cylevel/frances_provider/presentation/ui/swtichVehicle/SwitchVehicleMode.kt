/*
 * Maps each vehicle-selection mode to the integer passed in fragment arguments; fromValue returns
 * null for unmapped integers.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

enum class SwitchVehicleMode(val modeInteger: Int) {
    INITIAL(0),
    SETTINGS(1);

    companion object {
        private val modesByValue = values().associateBy(SwitchVehicleMode::modeInteger)

        fun fromValue(value: Int) = modesByValue[value]
    }
}
