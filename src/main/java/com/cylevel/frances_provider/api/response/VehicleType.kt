/*
 * Maps vehicle type labels to enum values. fromLabel matches case-sensitively and falls back to
 * UNKNOWN for a null or unmatched label, such as "livery".
 */
package com.cylevel.frances_provider.api.response

enum class VehicleType(private val label: String) {
    LIVERY("Livery"),
    WHEELCHAIR("Wheelchair"),
    AMBULETTE("Ambulette"),
    ALS("ALS"),
    BLS("BLS"),
    UNKNOWN("Unknown");

    companion object Lookup {
        private val valuesByLabel: Map<String, VehicleType> = values().associateBy { it.label }

        fun fromLabel(label: String?): VehicleType {
            return valuesByLabel[label] ?: UNKNOWN
        }
    }
}
