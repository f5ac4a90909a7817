// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Delivers locations from the platform providers that serve each request's priority. The caller
 * must hold the location permission, as with the real client.
 */
class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, List<LocationListener>>()

    /**
     * Replaces any earlier request of the same callback. A null looper delivers on the calling
     * thread's looper.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val deliveryLooper = looper ?: Looper.myLooper()
        val registered = request.providers().filter { it in locationManager.allProviders }.map { provider ->
            val listener = ProviderListener(callback)
            // Providers report separately and the fastest interval is unused, so under high
            // accuracy both GPS and network fixes reach the callback. The real client fuses them
            // and caps them by setFastestInterval.
            locationManager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, deliveryLooper)
            listener
        }
        listeners[callback] = registered
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.forEach { locationManager.removeUpdates(it) }
    }

    /**
     * Hands each platform fix on to the callback as a one-location result.
     */
    private class ProviderListener(private val callback: LocationCallback) : LocationListener {
        override fun onLocationChanged(location: Location) {
            callback.onLocationResult(LocationResult(listOf(location)))
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }
}
