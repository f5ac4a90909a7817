// A stand-in for Google Play services' fused location API (play-services-location), because the real
// client needs the Play services host app, which Robolectric and many devices lack. The work is
// done with the platform's LocationManager.
package com.google.android.gms.location

/**
 * The successful answer of SettingsClient.checkLocationSettings: the device's location settings
 * serve the requests checked.
 */
class LocationSettingsResponse internal constructor()
