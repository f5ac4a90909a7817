// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

/**
 * Receives the locations asked for with FusedLocationProviderClient.requestLocationUpdates.
 */
open class LocationCallback {
    /**
     * The real class also has onLocationAvailability, absent here.
     */
    open fun onLocationResult(locationResult: LocationResult?) {
    }
}
