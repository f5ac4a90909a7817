/*
 * Checks the login screen against the replacement server. A successful login must send a token
 * request and then the login call, open switch vehicle in its initial mode and store the driver,
 * token, code, password, remember-me flag and device token. The access token must also be kept
 * encrypted in the secure storage. Remember me must refill the form on the next visit, and
 * unticking it must drop the stored password. Blank or spaces-only fields must turn their hints
 * red and send nothing, and a refused login must show the server's message and store nothing.
 */
package com.cylevel.frances_provider.login

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.support.v4.content.ContextCompat
import android.widget.CheckBox
import android.widget.EditText
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleActivity
import com.cylevel.security.biometric.helper.SecureStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.android.get
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.Shadows.shadowOf

/** Job 2: logging in with driver code, password and remember me. */
class LoginTest : AppTest() {
    private fun open(): LoginActivity = launch(LoginActivity.createIntent(app))

    @Test
    fun logInStoresTheSessionAndOpensSwitchVehicle() {
        // A driver with a fingerprint enrolled, so remember me renews the keys.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        val login = open()
        // A lower-case code is stored exactly as typed, as a later check shows.
        login.type(R.id.driverCodeEditText, "d1001")
        login.type(R.id.passwordEditText, "secret1")
        // Ticked directly on the box rather than by a click.
        login.findViewById<CheckBox>(R.id.rememberMeCheckBox).isChecked = true
        login.click(R.id.loginTextView)
        // The flow is asynchronous; the started screen marks its end.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        val next = shadowOf(app).nextStartedActivity
        assertEquals(SwitchVehicleActivity::class.java.name, next.component!!.className)
        // The "INITIAL" label names mode 0 in the failure message; -1 catches a missing extra.
        assertEquals("INITIAL", 0, next.getIntExtra("mode", -1))
        // The log must hold exactly the token request and the login call, both answered 200, in
        // that order.
        assertEquals(listOf("POST oauth/token password 200", "POST User/Login 200"), server.requestLog)
        val driver = server.data.drivers[0]
        // The signature is taken from the server's driver, since the test does not fix its value.
        assertEquals(DriverInfo(101, 7, "Harbor Transit", "Alex Morgan", driver.signature), preferences.getDriver())
        // The stored access token must be one the server actually issued.
        assertTrue(server.accessTokens.containsKey(preferences.getAuthToken()!!.accessToken))
        assertEquals("d1001", preferences.getDriverCode())
        assertEquals("secret1", preferences.getPassword())
        assertTrue(preferences.isRemembered())
        // The device token the app registered must match the one the server recorded for the
        // driver.
        assertEquals(preferences.getRegId()!!, driver.deviceToken)
        // Reads the secure storage's raw preference and decrypts it with the SecureStorage the app
        // resolves from Koin; the result must equal the access token.
        val token = app.getSharedPreferences("com.cylevel.security.biometric.helper.SecureStorage", Context.MODE_PRIVATE).getString("token", null)
        assertEquals(preferences.getAuthToken()!!.accessToken, app.get<SecureStorage>().decrypt(token!!))

        // A remembered driver finds the form filled in on the next visit.
        val again = open()
        assertEquals("d1001", again.findViewById<EditText>(R.id.driverCodeEditText).text.toString())
        assertEquals("secret1", again.findViewById<EditText>(R.id.passwordEditText).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.rememberMeCheckBox).isChecked)

        // Unticking remember me keeps no password.
        again.findViewById<CheckBox>(R.id.rememberMeCheckBox).isChecked = false
        again.click(R.id.loginTextView)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // After unticking, the password is stored as an empty string and the flag is cleared,
        // while the driver code is kept.
        assertEquals("", preferences.getPassword())
        assertFalse(preferences.isRemembered())
        assertEquals("d1001", preferences.getDriverCode())
    }

    @Test
    fun blankFieldsHighlightTheirHintsAndSendNothing() {
        val login = open()
        // Hint colours are compared as resolved colour ints, so red means the field was flagged.
        val red = ContextCompat.getColor(app, R.color.red)
        val hint = { id: Int -> login.findViewById<EditText>(id).currentHintTextColor }
        login.click(R.id.loginTextView)
        // No request is expected, so a fixed half-second idle stands in for a wait on the server.
        idle(500)
        assertEquals(red, hint(R.id.driverCodeEditText))
        assertEquals(red, hint(R.id.passwordEditText))

        login.type(R.id.driverCodeEditText, "D1001")
        // Two spaces count as blank, so only the password hint stays red while the code hint
        // returns to default.
        login.type(R.id.passwordEditText, "  ")
        login.click(R.id.loginTextView)
        idle(500)
        assertEquals(ContextCompat.getColor(app, R.color.defaultHintColor), hint(R.id.driverCodeEditText))
        assertEquals(red, hint(R.id.passwordEditText))
        assertTrue(server.requestLog.isEmpty())
    }

    @Test
    fun refusedLogInShowsTheServersErrorAndStoresNothing() {
        val login = open()
        login.type(R.id.driverCodeEditText, "D1001")
        login.type(R.id.passwordEditText, "wrong1")
        login.click(R.id.loginTextView)
        // Waits for the request to reach the server, then idles so the error reply's toast can be
        // shown.
        waitUntil { server.requestLog.isNotEmpty() }
        idle(500)

        // The toast shows the server's own error text.
        assertEquals("The driver code or password is incorrect.", lastToast())
        // The refused token call ends the flow, and no login call follows it.
        assertEquals(listOf("POST oauth/token password 400"), server.requestLog)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertFalse(preferences.hasDriver())
        assertNull(preferences.getAuthToken())
    }
}
