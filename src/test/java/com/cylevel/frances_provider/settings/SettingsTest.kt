/*
 * Covers the settings screen reached from home and opened directly. The first test reads the
 * driver, company, version and signature views, checks the switch-vehicle intent and confirms
 * logout through a dialog. The second drives the change-password form through each rejection and
 * then one accepted change. The third draws on the signature pad, hands the result back through
 * receiveResult and waits for it to be stored. Actions that call the server are awaited through
 * startedLogin or the stored driver, because the answers arrive off the main thread.
 */
package com.cylevel.frances_provider.settings

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.frances_provider.presentation.ui.settings.SettingsActivity
import com.cylevel.frances_provider.presentation.ui.signature.SignatureActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Peeks rather than takes, so it can be polled inside waitUntil.
     */
    private fun startedLogin() = shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name

    @Test
    fun showsDriverSwitchesVehicleAndLogsOut() {
        logIn<Activity>()
        preferences.setVinValidated(true)
        launch<HomeActivity>(HomeActivity.newIntent(app)).click(R.id.providerSettingLayout)
        val settings = follow<SettingsActivity>()
        assertEquals("Alex Morgan", settings.text(R.id.driverNameTextView))
        assertEquals("Harbor Transit", settings.text(R.id.companyNameTextView))
        assertEquals("Version 1.8.0 (build 254)", settings.text(R.id.appVersionTextView))
        // The stored signature must be shown as a decoded bitmap.
        assertTrue(settings.findViewById<ImageView>(R.id.signatureImageView).drawable is BitmapDrawable)

        settings.click(R.id.switchVehicleTextView)
        val switch = shadowOf(app).nextStartedActivity
        assertEquals(SwitchVehicleActivity::class.java.name, switch.component!!.className)
        assertEquals(1, switch.getIntExtra("mode", 0)) // SETTINGS

        settings.click(R.id.logoutTextView)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.logout_content), dialog.findViewById<TextView>(R.id.contentTextView).text.toString())
        dialog.findViewById<View>(R.id.yesTextView).performClick()
        waitUntil { startedLogin() }
        // Logout must reach the server before login starts, and the stored token must be cleared.
        assertEquals("POST User/Logout 200", server.requestLog.last())
        assertNull(preferences.getAuthToken())
    }

    @Test
    fun passwordRules() {
        logIn<Activity>()
        preferences.setPassword("secret1") // as the login screen keeps it with remember me
        val settings = launch<SettingsActivity>(SettingsActivity.newIntent(app))
        settings.click(R.id.changePasswordTextView)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.changePasswordLayout).visibility)
        // Fills all three fields, taps submit, lets the main looper run and returns the newest
        // toast, which is where each rejection is reported.
        fun submit(old: String, new: String, confirm: String): String {
            settings.type(R.id.oldPasswordEditText, old)
            settings.type(R.id.newPasswordEditText, new)
            settings.type(R.id.confirmPasswordEditText, confirm)
            settings.click(R.id.submitChangePasswordTextView)
            idle()
            return lastToast()
        }
        // Each case breaks one rule. The first reuses the stored password, the second gives a
        // wrong old one, the third's "abc" is too short, and the fourth's confirmation differs.
        assertEquals(app.getString(R.string.previous_password), submit("secret1", "secret1", "secret1"))
        assertEquals(app.getString(R.string.old_password_incorrect), submit("wrong1", "secret9", "secret9"))
        assertEquals(app.getString(R.string.password_length), submit("secret1", "abc", "abc"))
        assertEquals(app.getString(R.string.password_notmatch), submit("secret1", "secret9", "secret8"))
        // None of the four rejected attempts reached the server; the log still holds only the two
        // log-in requests.
        assertEquals(listOf("POST oauth/token password 200", "POST User/Login 200"), server.requestLog)

        submit("secret1", "secret9", "secret9")
        waitUntil { startedLogin() }
        // The accepted change is written to the driver's record on the server.
        assertEquals("secret9", server.data.drivers.first { it.driverId == 101 }.password)
    }

    @Test
    fun changesDefaultSignature() {
        logIn<Activity>()
        val settings = launch<SettingsActivity>(SettingsActivity.newIntent(app))
        settings.click(R.id.signatureImageView)
        // Peeked so the request intent is still there for receiveResult below.
        val request = shadowOf(settings).peekNextStartedActivityForResult()
        val signing = follow<SignatureActivity>()
        val pad = signing.findViewById<View>(R.id.signature_pad)
        (0..8).forEach { i ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 8 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Nine events 20 ms apart: a down at (20,40), seven moves and an up at (260,120). Each
            // step moves 30 px in x and 10 px in y.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, action, 20f + i * 30, 40f + i * 10, 0))
        }
        signing.click(R.id.saveButton)
        val result = shadowOf(signing).resultIntent
        val signature = result.getStringExtra("result")!!
        // Hands the signing screen's result back to settings, which then stores the signature
        // locally and on the server.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitUntil { preferences.getDriver()!!.driverSignature == signature }
        assertEquals(signature, server.data.drivers.first { it.driverId == 101 }.signature)
        val shown = (settings.findViewById<ImageView>(R.id.signatureImageView).drawable as BitmapDrawable).bitmap
        // The shown bitmap must match the pad's size, so the image is not scaled when drawn.
        assertEquals(pad.width to pad.height, shown.width to shown.height)
    }
}
