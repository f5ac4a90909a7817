/*
 * Exercises the rides list screen against the test server. Setup logs in, opens the list, waits
 * for the first rows and clears the started activities. The tests then tap rows and icons and read
 * the intents they start, switch tabs, sort through the filter popup, force a refresh, and follow
 * the map button through the permission rationale and the location settings to a route. rows reads
 * only the RecyclerView's attached children, which is why the tall-screen qualifier matters.
 * expect polls until the names match and then asserts, so a timeout still reports expected against
 * actual. Server data is changed under its lock before each action that reloads the list.
 */
package com.cylevel.frances_provider.rides

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.activity.MapView
import com.cylevel.frances_provider.api.LocationInfo
import com.cylevel.frances_provider.comman.MyService
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.frances_provider.presentation.ui.ridedetails.RideDetailsActivity
import com.cylevel.frances_provider.presentation.ui.rideslist.RidesListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job 6: the rides list against the replacement server (a tall screen, so every row is laid out). */
@Config(qualifiers = "h1200dp")
class RidesListTest : AppTest() {
    /**
     * Set in openList, which runs before every test.
     */
    lateinit var list: Activity

    @Before
    fun openList() {
        logIn<Activity>()
        list = launch(RidesListActivity.newIntent(app))
        // Waiting for any name ensures the server's first answer is bound before a test reads
        // rows.
        waitUntil { names().isNotEmpty() }
        // Clears the queue, so the first nextStartedActivity in a test belongs to that test's
        // click.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Only attached children are returned; rows scrolled off screen would be missing.
     */
    private fun rows() = list.findViewById<RecyclerView>(R.id.trip_list).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.fullNameTextView).text.toString() }

    /** Waits for the list to show [expected] (the answer comes back on the network thread), then checks it. */
    private fun expect(vararg expected: String) {
        // runCatching swallows the wait's timeout, so the assertEquals below fails with both lists
        // shown instead of a bare timeout.
        runCatching { waitUntil { names() == expected.toList() } }
        assertEquals(expected.toList(), names())
    }

    /**
     * Each call removes the activity from the queue, so two calls return two different starts.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    @Test
    fun listOpensDetailsAndChatAndReloadsOnPush() {
        assertEquals(listOf("Maria Lopez", "Robert Chen", "Linda Park"), names())
        assertEquals("06:30 AM", rows()[2].findViewById<TextView>(R.id.pickupScheduleTimeTextView).text.toString())
        rows()[1].performClick()
        next().let {
            assertEquals(RideDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(5002, it.getIntExtra("tripId", 0))
        }
        // check fails if performClick returns false, which happens when the icon has no click
        // listener.
        check(rows()[1].findViewById<View>(R.id.chatIconImageView).performClick())
        next().let {
            assertEquals(ChatActivity::class.java.name, it.component!!.className)
            assertEquals(listOf(5002, 9001), listOf(it.getIntExtra("tripId", 0), it.getIntExtra("parentMessageId", 0)))
        }
        // Trip 5001 gets status "X", and then the local broadcast the list listens for is sent.
        // The reloaded list must leave that trip out.
        synchronized(server.data) { server.data.trips.first { it.tripId == 5001 }.tripStatus = "X" }
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("custom-event-name"))
        expect("Robert Chen", "Linda Park")
    }

    @Test
    fun tabsSortRefreshAndEmptyText() {
        synchronized(server.data) {
            // Only trips 5001 and 5002 get new pickup times. The map lookup returns null for every
            // other id, so ?.let skips them.
            server.data.trips.forEach { t -> mapOf(5001 to "12:30:00", 5002 to "08:00:00")[t.tripId]?.let { t.pickUpScheduleTime = it } }
        }
        // The tab strip's first child holds the tab views; index 1 is the second tab.
        val tabs = list.findViewById<ViewGroup>(R.id.sliding_tabs).getChildAt(0) as ViewGroup
        tabs.getChildAt(1).performClick()
        expect("Maria Lopez", "Samuel Green")
        // 8 is View.GONE: this tab's first row has no chat icon.
        assertEquals(8, rows()[0].findViewById<View>(R.id.chatIconImageView).visibility)
        tabs.getChildAt(0).performClick()
        expect("Maria Lopez", "Robert Chen", "Linda Park")

        list.click(R.id.filterImageView)
        var popup = ShadowDialog.getLatestDialog()
        // 0 is VISIBLE and 8 is GONE: the check mark sits on the trip ID sort when the popup first
        // opens.
        assertEquals(listOf(0, 8), listOf(R.id.selectTripIDImageView, R.id.selectPickupImageView).map { popup.findViewById<View>(it).visibility })
        popup.findViewById<View>(R.id.sortByPickupTimeTextView).performClick()
        // Ascending pickup time: the 06:30 row first, then trip 5002 at 08:00, then trip 5001 at
        // 12:30.
        expect("Linda Park", "Robert Chen", "Maria Lopez")
        list.click(R.id.filterImageView)
        popup = ShadowDialog.getLatestDialog()
        // Reopened, the popup now marks pickup time as the current sort.
        assertEquals(0, popup.findViewById<View>(R.id.selectPickupImageView).visibility)
        popup.findViewById<View>(R.id.sortByTripIdTextView).performClick()
        expect("Maria Lopez", "Robert Chen", "Linda Park")
        // The server's "12:30:00" is shown in 12-hour form as "12:30 PM".
        assertEquals("12:30 PM", rows()[0].findViewById<TextView>(R.id.pickupScheduleTimeTextView).text.toString())

        // Removes every driver 101 trip whose status is not "C", so the next reload finds none for
        // this tab.
        synchronized(server.data) { server.data.trips.removeAll { it.driverId == 101 && it.tripStatus != "C" } }
        val refresh = list.findViewById<SwipeRefreshLayout>(R.id.trip_list_refresh_layout)
        // The pull gesture ends in the layout's refresh listener (its spinner animation needs drawing, which the host skips).
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The same pattern as expect: a timeout falls through to the assertions, which report the
        // actual visibility.
        runCatching { waitUntil { list.findViewById<View>(R.id.no_trip).visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.no_trip).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.trip_list).visibility)
    }

    @Test
    fun mapAsksPermissionThenRoutesToPickUpOrDropOff() {
        // With the rationale flag set, the screen shows its explanation dialog before the system
        // request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        rows()[0].findViewById<View>(R.id.getMapTextView).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val asked = shadowOf(list).lastRequestedPermission
        // The request must name exactly one permission, fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions.single())
        // No service starts while the permission is only being requested.
        assertNull(shadowOf(app).nextStartedService)

        preferences.setLastKnownLocation(LocationInfo(40.7, -74.0))
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // A last location is stored and both providers are turned off, so the route needs the
        // settings screen first.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { locations.setProviderEnabled(it, false) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Result 0 is PackageManager.PERMISSION_GRANTED; the grant is delivered straight to the
        // activity.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        idle()
        // Once the permission is granted, MyService is started.
        assertEquals(MyService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Location is off: the settings screen opens first, and the route once the driver turns it on.
        val settings = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS is switched on before RESULT_OK comes back, so the screen finds location enabled and
        // goes on to the route.
        shadowOf(list).receiveResult(settings, Activity.RESULT_OK, null)
        idle()
        val route = next()
        assertEquals(MapView::class.java.name, route.component!!.className)
        // The route URL travels in the EXTRA_SESSION_ID extra, with the row's address after
        // "daddr=".
        val url = route.getStringExtra("EXTRA_SESSION_ID")!!
        assertTrue(url, url.endsWith("daddr=120 Harbor St, Springfield"))
        val map = launch<Activity>(route)
        // The MapView screen loads that same URL into its WebView.
        assertEquals(url, shadowOf(map.findViewById<WebView>(R.id.mapWebView)).lastLoadedUrl)

        // Once a package with this maps package name is installed, the route opens as an
        // ACTION_VIEW intent instead of the in-app MapView.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })
        // The permission is already granted and GPS is on, so this tap goes straight to the route.
        rows()[2].findViewById<View>(R.id.getMapTextView).performClick()
        idle()
        next().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertTrue(it.dataString!!.endsWith("daddr=Springfield Eye Clinic, 12 Pine St"))
        }
    }
}
