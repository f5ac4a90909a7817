package com.cylevel.frances_provider.presentation.base

/**
 * Formats a coordinate into a display string.
 */
interface CoordinateFormatter {

    /**
     * Formats coordinate pair into string.
     *
     * @param latitude  the latitude value
     * @param longitude the longitude value
     * @param precision desired precision modifier
     * @return the coordinate display string
     */
    fun formatCoordinates(latitude: Double, longitude: Double, precision: Int): String
}
