// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

import android.location.LocationManager

/**
 * How often and how precisely locations are wanted. The setters return the request itself.
 */
class LocationRequest private constructor() {

    internal var intervalMillis: Long = 3600000L
        private set
    internal var fastestIntervalMillis: Long = 600000L
        private set
    internal var priorityValue: Int = PRIORITY_BALANCED_POWER_ACCURACY
        private set

    fun setInterval(millis: Long): LocationRequest {
        intervalMillis = millis
        return this
    }

    fun setFastestInterval(millis: Long): LocationRequest {
        fastestIntervalMillis = millis
        return this
    }

    /**
     * Any value is kept here, and one other than the constants below reads as the network
     * provider. The real setPriority throws IllegalArgumentException for an unknown priority.
     */
    fun setPriority(priority: Int): LocationRequest {
        priorityValue = priority
        return this
    }

    /**
     * The platform providers that serve this priority: GPS and network for high accuracy, the
     * passive provider for no power, the network provider otherwise.
     */
    internal fun providers(): List<String> = when (priorityValue) {
        PRIORITY_HIGH_ACCURACY -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        PRIORITY_NO_POWER -> listOf(LocationManager.PASSIVE_PROVIDER)
        else -> listOf(LocationManager.NETWORK_PROVIDER)
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        const val PRIORITY_NO_POWER = 105

        @JvmStatic
        fun create(): LocationRequest {
            return LocationRequest()
        }
    }
}
