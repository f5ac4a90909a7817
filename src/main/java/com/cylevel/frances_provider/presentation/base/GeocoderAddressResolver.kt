/*
 * Turns latitude and longitude into a one-line address with the platform Geocoder, using the first
 * match. It returns an empty string when there is no match or the lookup throws, and it ignores
 * the style argument.
 */
package com.cylevel.frances_provider.presentation.base

import android.content.Context
import android.location.Geocoder
import java.util.Locale
import timber.log.Timber

class GeocoderAddressResolver(private val context: Context) : CoordinateFormatter {

    override fun formatCoordinates(lat: Double, lng: Double, style: Int): String {
        val geocoder = Geocoder(context, Locale.getDefault())
        var res = ""
        try {
            // Get address from GPS coordinates
            val addresses = geocoder.getFromLocation(lat, lng, 1)
            if (!addresses.isNullOrEmpty()) {
                val city = addresses[0].locality // City name
                val state = addresses[0].adminArea // State name
                val country = addresses[0].countryName // Country name

                // Format the address
                res = "${addresses[0].getAddressLine(0) ?: ""}, ${city ?: ""}, ${state ?: ""}, ${country ?: ""}"
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return res
    }
}
