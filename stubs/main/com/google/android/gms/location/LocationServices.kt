// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

import android.content.Context

/**
 * Entry points for the location clients.
 */
object LocationServices {

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
        return FusedLocationProviderClient(context)
    }

    @JvmStatic
    fun getSettingsClient(context: Context): SettingsClient {
        return SettingsClient(context)
    }
}
