// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

/**
 * The location requests whose needs SettingsClient.checkLocationSettings checks.
 */
class LocationSettingsRequest private constructor(internal val locationRequests: List<LocationRequest>) {

    /**
     * Unlike the real builder, it has no addAllLocationRequests, setAlwaysShow or setNeedBle.
     */
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder {
            requests.add(request)
            return this
        }

        fun build(): LocationSettingsRequest {
            return LocationSettingsRequest(ArrayList(requests))
        }
    }
}
