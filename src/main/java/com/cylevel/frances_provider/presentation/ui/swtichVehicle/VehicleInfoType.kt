/*
 * Maps integer codes to vehicle info categories through a map built once; fromCode returns null
 * for an unknown code such as 3.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

enum class VehicleInfoType(private val code: Int) {
    VEHICLE_MAKE(0),
    VEHICLE_MODEL(1),
    VEHICLE_COLOR(2);

    companion object {
        private val codeMap: Map<Int, VehicleInfoType> = values().associateBy { it.code }

        fun fromCode(code: Int): VehicleInfoType? = codeMap[code] // Safe lookup
    }
}
