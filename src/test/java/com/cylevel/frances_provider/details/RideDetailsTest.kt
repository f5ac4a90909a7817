/*
 * Checks the ride details screen against the replacement server through small helpers. open logs
 * in once per test, can rewrite a trip's scheduled pick-up time on the server, launches the screen
 * and waits for the trip id. tap clicks a view and pumps the looper, and sign runs a full round
 * trip through the real signature screen. The tests cover the order rules (pick-up before
 * drop-off, drop-off before signatures, default signature and rating), what a save sends, the
 * read-only state of a completed trip and the thirty-minute cancel-at-door window. Server data is
 * read and changed only under its lock.
 */
package com.cylevel.frances_provider.details

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.drawOn
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.ridedetails.RideDetailsActivity
import com.cylevel.frances_provider.presentation.ui.signature.SignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** Job 7: a ride's details, its pick-up/drop-off, signature and cancel-at-door rules, against the replacement server. */
@Config(qualifiers = "h1600dp")
class RideDetailsTest : AppTest() {
    /**
     * The details screen under test; each open call replaces it.
     */
    private lateinit var screen: Activity

    private fun open(tripId: Int, schedule: LocalTime? = null) {
        // Logs in only on the first open of a test; later opens reuse that session.
        if (!::screen.isInitialized) logIn<Activity>()
        // The schedule is written in 24-hour HH:mm:ss form before the screen fetches the trip; for
        // example, 12:30 is stored as 12:30:00.
        schedule?.let { synchronized(server.data) { trip(tripId).pickUpScheduleTime = it.format(DateTimeFormatter.ofPattern("HH:mm:ss")) } }
        screen = launch(RideDetailsActivity.createIntent(app, tripId))
        // The id text, for example TG-5001, appears only once the trip has loaded, so this waits
        // out the fetch.
        waitUntil { text(R.id.tripIdTextView) == "TG-$tripId" }
        // Drops activities started while opening, so later nextStartedActivity checks see only
        // what the test itself triggers.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Throws NoSuchElementException for an unknown id; callers wrap it in the server data's lock.
     */
    private fun trip(id: Int) = server.data.trips.first { it.tripId == id }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun checked(id: Int) = screen.findViewById<CheckBox>(id).isChecked

    /** A tap (check boxes take theirs without an OnClickListener, so performClick answers false for them). */
    private fun tap(id: Int) = screen.findViewById<View>(id).performClick().also { idle() }

    /** Taps a signature box, signs on the signature screen it opens and hands the result back. */
    private fun sign(box: Int, requestCode: Int): String {
        tap(box)
        // The box must start the signature screen for a result; the request is taken from the
        // shadow so it can be replayed by hand.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SignatureActivity::class.java.name, request.intent.component!!.className)
        // Masking to 16 bits drops any upper bits the support library adds to route results; for
        // example, 0x10065 compares as 101.
        assertEquals(requestCode, request.requestCode and 0xffff)
        // Launches the real signature screen from the same intent, so its pad and save button run
        // as in the app.
        val pad = launch<Activity>(request.intent)
        pad.drawOn(R.id.signature_pad)
        pad.click(R.id.saveButton)
        idle()
        // Delivers the pad's result code and intent to the details screen as if the signature
        // screen had just finished.
        shadowOf(screen).receiveResult(request.intent, shadowOf(pad).resultCode, shadowOf(pad).resultIntent)
        idle()
        // The returned string is what the later save must send as that signature.
        return shadowOf(pad).resultIntent.getStringExtra("result")!!
    }

    /**
     * Counts update posts in the server's log; zero proves a rule stopped the save.
     */
    private fun updates() = server.requestLog.count { it.startsWith("POST Trip/Update") }

    @Test
    fun showsTheRideThenSavesPickUpDropOffRatingAndBothSignatures() {
        open(5001)
        assertEquals(listOf("Maria Lopez", "5550101", "Member needs help with the ramp.", "Wheelchair"),
            listOf(R.id.patientNameTextView, R.id.phoneNumberTextView, R.id.providerNotesTextView, R.id.mot_type).map(::text))
        tap(R.id.pickedUpCheckBox)
        tap(R.id.dropOffCheckBox)
        assertTrue(text(R.id.pickupTimeTextView).isNotEmpty() && checked(R.id.dropOffCheckBox))
        // The rating is set directly, skipping the touch rules that another test covers.
        screen.findViewById<RatingBar>(R.id.tripRatingBar).rating = 4f
        val driver = sign(R.id.driverSignImageView, 101)
        val member = sign(R.id.patientSignImageView, 102)
        tap(R.id.saveButton)
        // The screen finishes only after the update is accepted, so finishing marks the save as
        // done.
        waitUntil { screen.isFinishing }
        synchronized(server.data) {
            with(trip(5001)) {
                // The trip must now carry status "C", both flags, the rating of 4 and exactly the
                // strings the two pads returned.
                assertEquals(listOf("C", true, true, 4, driver, member),
                    listOf(tripStatus, isPickedUp, isDroppedOff, rating, driverSignature, memberSignature))
            }
        }
    }

    @Test
    fun dropOffSignaturesAndRatingWaitForPickUpAndDropOff() {
        open(5001)
        tap(R.id.dropOffCheckBox)
        // Drop-off before pick-up is refused with a toast, and the box stays unchecked.
        assertEquals(app.getString(R.string.check_pickup), lastToast())
        assertFalse(checked(R.id.dropOffCheckBox))
        tap(R.id.driverSignImageView)
        assertEquals(app.getString(R.string.check_dropoff), lastToast())
        val stars = screen.findViewById<RatingBar>(R.id.tripRatingBar)
        // A touch at 70% of the bar's width would pick a non-zero rating if it were allowed;
        // before drop-off it is refused and the rating stays zero.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, stars.width * 0.7f, stars.height / 2f, 0)) }
        idle()
        assertEquals(app.getString(R.string.check_rating), lastToast())
        assertEquals(0f, stars.rating)
        // The default signature is refused in the same way until drop-off.
        tap(R.id.useDefaultSignCheckBox)
        assertEquals(app.getString(R.string.check_dropoff), lastToast())
        assertFalse(checked(R.id.useDefaultSignCheckBox))

        tap(R.id.pickedUpCheckBox)
        tap(R.id.dropOffCheckBox)
        tap(R.id.useDefaultSignCheckBox)
        assertTrue(checked(R.id.useDefaultSignCheckBox))
        // With the default signature on, the driver box asks for it to be unticked instead of
        // opening the pad.
        tap(R.id.driverSignImageView)
        assertEquals(app.getString(R.string.uncheck_default), lastToast())
        // Unticking drop-off also clears the default signature and leaves pick-up editable; none
        // of these steps sent an update.
        tap(R.id.dropOffCheckBox)
        assertFalse(checked(R.id.useDefaultSignCheckBox) || checked(R.id.dropOffCheckBox))
        assertTrue(screen.findViewById<View>(R.id.pickedUpCheckBox).isClickable)
        assertEquals(0, updates())
    }

    @Test
    fun defaultSignatureSavesTheDriversOwn() {
        open(5001)
        tap(R.id.pickedUpCheckBox)
        tap(R.id.dropOffCheckBox)
        tap(R.id.useDefaultSignCheckBox)
        sign(R.id.patientSignImageView, 102)
        tap(R.id.saveButton)
        waitUntil { screen.isFinishing }
        synchronized(server.data) {
            // The driver signature saved on the trip must be the driver's own stored signature,
            // flagged as default.
            assertEquals(listOf(server.data.drivers.first { it.driverId == 101 }.signature, true), trip(5001).let { listOf(it.driverSignature, it.isDefaultSignature) })
        }
    }

    @Test
    fun savingACompletedRideNeedsBothNewSignatures() {
        open(5001)
        tap(R.id.pickedUpCheckBox)
        tap(R.id.dropOffCheckBox)
        // With neither signature, the save is refused and names the driver signature first.
        tap(R.id.saveButton)
        assertEquals(app.getString(R.string.message_missed_driver_sign), lastToast())
        tap(R.id.driverSignImageView)
        // Answers the driver box's request with a made-up result directly, skipping the signature
        // screen.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("result", "c2lnbmVk"))
        idle()
        tap(R.id.saveButton)
        // Once the driver has signed, the refusal moves on to the patient signature.
        assertEquals(app.getString(R.string.message_missed_patient_sign), lastToast())
        assertEquals(0, updates())
    }

    @Test
    fun completedRideIsReadOnly() {
        // Sets the schedule to 12:30 so its 12-hour display is known; the pick-up and drop-off
        // times come from the server's stored trip.
        open(5004, LocalTime.of(12, 30))
        assertEquals(listOf("12:30 PM", "07:03 AM", "07:41 AM"), listOf(R.id.pickupScheduleTimeTextView, R.id.pickupTimeTextView, R.id.dropoffTimeTextView).map(::text))
        assertEquals(5f, screen.findViewById<RatingBar>(R.id.tripRatingBar).rating)
        // A completed trip's boxes cannot be clicked, and its signature section is gone.
        assertFalse(screen.findViewById<View>(R.id.pickedUpCheckBox).isClickable || screen.findViewById<View>(R.id.dropOffCheckBox).isClickable)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutSignature).visibility)
    }

    @Test
    fun cancelAtDoorOnlyWithinThirtyMinutesOfTheSchedule() {
        // Schedules are set from the clock now, so the window can't wrap past midnight.
        open(5001, LocalTime.now().plusHours(2))
        // Two hours ahead lies outside the thirty-minute window, so cancel at door is refused with
        // a toast.
        tap(R.id.cadButton)
        assertEquals(app.getString(R.string.trip_time_less), lastToast())

        // A schedule of now falls inside the window; this second open reuses the first login.
        open(5002, LocalTime.now())
        tap(R.id.cadButton)
        // Declining the confirmation sends nothing, so only the second, accepted dialog may cause
        // the single cancel post counted below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.noTextView).performClick()
        tap(R.id.cadButton)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesTextView).performClick()
        // Accepting cancels on the server, which marks the trip "X", and returns to Home.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(1, server.requestLog.count { it.startsWith("POST Trip/Cancel") })
        assertEquals("X", synchronized(server.data) { trip(5002).tripStatus })
    }

    @Test
    fun phoneOpensTheDialerAndHomeMenuOpensHome() {
        open(5002)
        tap(R.id.phoneNumberTextView)
        // Tapping the number opens the dialer with a tel URI and does not place a call.
        shadowOf(app).nextStartedActivity.let { assertEquals(listOf(Intent.ACTION_DIAL, "tel:5550102"), listOf(it.action, it.dataString)) }
        // The toolbar's home item must open Home.
        shadowOf(screen).clickMenuItem(R.id.menu_home)
        idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
