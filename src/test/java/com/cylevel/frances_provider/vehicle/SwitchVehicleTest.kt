/*
 * Drives the vehicle screen in both of its modes against the server's vehicle data. confirm types
 * a VIN, taps confirm and waits for the ValidateVIN GET to be logged. vehicle reads the server
 * record under the data lock. The tests cover several paths: a known VIN, filled by pressing Enter
 * and then confirmed, which opens home and marks the VIN validated; settings mode, which assigns
 * the vehicle and finishes without that mark; an empty VIN, which is refused before any request;
 * and an unknown VIN, which shows the server's text. The last two check the make, model and colour
 * suggestions, including one picked from a list narrowed locally before the server answers again.
 */
package com.cylevel.frances_provider.vehicle

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 4: choosing the vehicle after log-in (INITIAL) or from the settings (SETTINGS). */
class SwitchVehicleTest : AppTest() {
    private fun Activity.confirm(vin: String) {
        type(R.id.vehicleVinCodeEditText, vin)
        click(R.id.confirmButton)
        // Only waits for the validation request to be logged; callers wait separately for what
        // follows.
        waitUntil { server.requestLog.any { it.startsWith("GET Vehicle/ValidateVIN") } }
    }

    private fun vehicle(vin: String) = synchronized(server.data) { server.data.vehicles.first { it.vin == vin } }

    @Test
    fun knownVinFillsTheFormAndIsConfirmedThenHomeOpens() {
        val screen = logIn<SwitchVehicleActivity>()
        val vin = "1FBAX2CM6KKA12345"
        screen.type(R.id.vehicleVinCodeEditText, vin)
        // Releasing Enter on the VIN field starts the lookup that fills make, model and colour.
        screen.findViewById<EditText>(R.id.vehicleVinCodeEditText).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        val text = { id: Int -> screen.findViewById<EditText>(id).text.toString() }
        // A non-empty colour field is taken as the sign that the lookup's answer has been bound.
        waitUntil { text(R.id.vehicleColorTextView).isNotEmpty() }
        assertEquals(listOf("Ford", "Transit", "Blue"), listOf(text(R.id.vehicleMakeTextView), text(R.id.vehicleModelTextView), text(R.id.vehicleColorTextView)))

        screen.click(R.id.confirmButton)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(preferences.isVinValidated())
        // Confirming assigns the vehicle to driver 101 on the server.
        assertEquals(101, vehicle(vin).driverId)
    }

    @Test
    fun settingsModeGoesBackWithoutMarkingTheVin() {
        logIn<Activity>()
        val screen = launch<SwitchVehicleActivity>(SwitchVehicleActivity.createIntent(app, SwitchVehicleMode.SETTINGS))
        screen.confirm("NM0GE9F22K1401234")
        // In settings mode the screen finishes instead of opening home, and the validated flag
        // stays false even though the vehicle was assigned.
        waitUntil { screen.isFinishing }
        assertFalse(preferences.isVinValidated())
        assertEquals(101, vehicle("NM0GE9F22K1401234").driverId)
    }

    @Test
    fun emptyVinShowsTheRequiredTextAndSendsNothing() {
        val screen = logIn<SwitchVehicleActivity>()
        // Cleared so that only requests sent after the tap can appear.
        server.requestLog.clear()
        screen.click(R.id.confirmButton)
        // Allows 500 ms for any request to be logged before the log is checked for emptiness.
        idle(500)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.requiredTextView).visibility)
        assertTrue(server.requestLog.isEmpty())
    }

    @Test
    fun unknownVinShowsTheServersMessageAndIsNotConfirmed() {
        val screen = logIn<SwitchVehicleActivity>()
        screen.confirm("XYZ123")
        idle(500)
        assertEquals("VIN XYZ123 is not registered.", lastToast())
        // The required text stays hidden: the VIN was not empty, the server just did not recognise
        // it.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.requiredTextView).visibility)
        assertFalse(server.requestLog.any { it.startsWith("POST Vehicle/Confirm") })
        assertFalse(preferences.isVinValidated())
    }

    @Test
    fun makeModelAndColourSuggestFromTheServer() {
        val screen = logIn<SwitchVehicleActivity>()
        // Each field, the text typed into it and the exact suggestion list expected, repeated
        // entries included.
        for ((id, typed, expected) in listOf(
            Triple(R.id.vehicleMakeTextView, "fo", listOf("Ford", "Ford")),
            Triple(R.id.vehicleModelTextView, "Transit", listOf("Transit", "Transit Connect")),
            Triple(R.id.vehicleColorTextView, "s", listOf("Silver"))
        )) {
            val field = screen.findViewById<AutoCompleteTextView>(id)
            // The field needs focus for its suggestion popup to show.
            field.requestFocus()
            screen.type(id, typed)
            waitUntil { field.isPopupShowing }
            assertEquals(expected, (0 until field.adapter.count).map { field.adapter.getItem(it) })
        }
    }

    @Test
    fun aSuggestionTappedInTheNarrowedListIsTheOneKept() {
        val screen = logIn<SwitchVehicleActivity>()
        val model = screen.findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
        model.requestFocus()
        screen.type(R.id.vehicleModelTextView, "Transit")
        waitUntil { model.isPopupShowing }
        // The driver types on and taps before the server's next answer is back: the list shown is the last one, narrowed.
        synchronized(server.data) {
            screen.type(R.id.vehicleModelTextView, "Transit C")
            val end = System.currentTimeMillis() + 10_000
            // Polls for up to 10 s, sleeping 10 ms and running the main looper each time, until
            // the adapter has narrowed to a single entry.
            while (model.adapter.count != 1 && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
            model.listSelection = 0
            // Picks the first and only entry and completes the field with it, as a tap in the
            // popup would.
            model.performCompletion()
        }
        waitUntil { true }
        // Once the lock is released and the server can answer again, the field must still hold the
        // picked model.
        assertEquals("Transit Connect", model.text.toString())
    }
}
