/*
 * Runs a started, unbound service that keeps fused location updates flowing and saves each
 * reported fix as the last known location in the preference store. onStartCommand registers the
 * callback, the callback writes to preferences, and onDestroy unregisters that same callback. The
 * client, request and store are resolved from Koin lazily, on first use.
 */
package com.cylevel.frances_provider.comman

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.cylevel.frances_provider.api.LocationInfo
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import org.koin.android.ext.android.get

class MyService : Service() {

    private val mFusedLocationClient by lazy {
        get<FusedLocationProviderClient>()
    }
    private val mLocationRequest by lazy {
        get<LocationRequest>()
    }
    private val mAppPreferences by lazy {
        get<PreferenceStore>()
    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startLocationUpdates()

        // START_STICKY lets the system recreate the killed service and call onStartCommand again
        // with a null intent, which restarts updates.
        return START_STICKY
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult?.locations?.isEmpty() == true) {
                return
            }
            // Each fix overwrites the stored one, so only the last location in a batch remains.
            for (location in locationResult?.locations ?: arrayListOf()) {
                mAppPreferences.setLastKnownLocation(LocationInfo(location.latitude, location.longitude))
            }
        }
    }

    override fun onDestroy() {
        mFusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    private fun startLocationUpdates() {
        // Without fine location permission, updates are silently not started.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Removing first keeps repeated start commands from registering the callback twice;
            // the null looper delivers callbacks on the calling thread's looper.
            mFusedLocationClient.removeLocationUpdates(locationCallback)
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null)
        }
    }

}
