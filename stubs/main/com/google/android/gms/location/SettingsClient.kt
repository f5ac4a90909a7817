// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Checks the device's location settings against location requests.
 */
class SettingsClient internal constructor(private val context: Context) {

    /**
     * Succeeds when a provider that one of the requests would use is enabled (any of GPS and
     * network when no request was added); otherwise fails with a ResolvableApiException whose
     * resolution opens the system's location settings.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = if (request.locationRequests.isEmpty())
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        else request.locationRequests.flatMap { it.providers() }.distinct()
        val enabled = providers.any { it in locationManager.allProviders && locationManager.isProviderEnabled(it) }
        if (enabled) {
            return Tasks.forResult(LocationSettingsResponse())
        }
        // The real client's resolution shows Play services' in-app dialog that turns location on.
        // This one opens the system's location settings screen instead, and the task is already
        // complete when returned.
        val resolution = PendingIntent.getActivity(context, 0,
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
        return Tasks.forException(ResolvableApiException(
                Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied", resolution)))
    }
}
