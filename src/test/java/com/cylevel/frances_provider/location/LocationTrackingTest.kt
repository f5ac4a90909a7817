/*
 * Checks the location service. It must start when the app returns to the foreground with a stored
 * driver, save each GPS fix as the last known location, stop when the app leaves again and drop
 * its listeners when destroyed. Without fine-location permission it must register nothing. Fixes
 * are fed through the shadow LocationManager, and the service is built from the very intent the
 * app started.
 */
package com.cylevel.frances_provider.location

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.api.LocationInfo
import com.cylevel.frances_provider.comman.MyService
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Job 13: MyService follows the app into the foreground (driver stored) and stores each fix as the last known location. */
class LocationTrackingTest : AppTest() {
    /**
     * A getter, so each use reads the shadow of the current LocationManager.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /** Logs in, leaves the app, comes back to it and runs the service the app then starts. */
    private fun foreground(): ServiceController<MyService> {
        logIn<Activity>()
        background()
        // Clears services started during login so the next started service is the one coming back
        // to the foreground starts.
        shadowOf(app).clearStartedServices()
        launch<Activity>(HomeActivity.newIntent(app))
        // Gives the app a second to notice it is back in the foreground and start the service.
        idle(1000)
        val started = shadowOf(app).nextStartedService
        assertEquals(MyService::class.java.name, started.component!!.className)
        // Builds the service from the app's own start intent and runs onCreate, then
        // onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(MyService::class.java, started).create().startCommand(0, 1)
    }

    private fun fix(latitude: Double, longitude: Double) = locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
        // Stamps both clocks with now so the fix reads as current rather than as a zero-time
        // location.
        it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis(); it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    @Test
    fun storesEachFixInTheForegroundAndStopsInTheBackground() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = foreground()
        fix(40.71, -74.0)
        idle(10_000) // the app asks for a fix every 10 s
        fix(40.72, -74.01)
        idle()
        // Only the newest fix is kept as the last known location.
        assertEquals(LocationInfo(40.72, -74.01), preferences.getLastKnownLocation())

        background()
        assertEquals(MyService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // Destroying the service must unregister every location listener.
        assertTrue(locations.locationUpdateListeners.isEmpty())
    }

    @Test
    fun withoutPermissionNothingIsRequested() {
        foreground()
        assertTrue(locations.locationUpdateListeners.isEmpty())
        fix(40.71, -74.0)
        // With no listener registered, the simulated fix reaches nothing, so no location is
        // stored.
        assertNull(preferences.getLastKnownLocation())
    }
}
