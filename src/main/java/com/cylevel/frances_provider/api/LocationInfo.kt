/*
 * Immutable latitude/longitude pair with an accuracy that is hidden from callers and defaults to
 * 0.0.
 */
package com.cylevel.frances_provider.api

data class LocationInfo(val latitude: Double, val longitude: Double, private val accuracy: Double = 0.0) {
    override fun toString(): String {
        return "Location(latitude=$latitude, longitude=$longitude, accuracy=$accuracy)"
    }
}
