/*
 * Checks what happens when the keyguard reports the device as not secure. With a stored driver,
 * opening the home screen signs the driver out. It empties the driver, the driver code and the
 * secure storage preferences file, then starts login in a fresh task. With no driver, the login
 * screen shows an alert instead. That alert is dismissed on stop and shown again on the next
 * start, and its positive button opens the system's new-password settings.
 */
package com.cylevel.frances_provider.security

import android.app.Activity
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 15: every secure screen checks on start that the device has a screen lock. */
class DeviceSecurityTest : AppTest() {
    /**
     * In the first test this runs after logIn, so the log-in itself happens on a secure device.
     */
    private fun unsecureDevice() = shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(false)

    @Test
    fun storedDriverIsSignedOutAndSentToLogin() {
        logIn<Activity>()
        unsecureDevice()
        launch<HomeActivity>(HomeActivity.newIntent(app))

        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Both flags must be set exactly, so login starts a new task and the old one is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertFalse(preferences.hasDriver())
        assertNull(preferences.getDriverCode())
        // The secure storage preferences file is read directly; it must hold no entries at all.
        assertTrue("keys and token dropped", app.getSharedPreferences("com.cylevel.security.biometric.helper.SecureStorage", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun withoutDriverAnAlertOpensTheLockScreenSettings() {
        unsecureDevice()
        // setup() drives create, start and resume, so the check runs as part of a normal start.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createIntent(app)).setup()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        controller.pause().stop()
        assertFalse("dismissed on stop", alert.isShowing)

        // Starting again reruns the check, so a new alert must appear.
        controller.start().resume()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(again.isShowing)
        // The positive button must start the system screen for setting a new password.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(app).nextStartedActivity.action)
        controller.pause().stop().destroy()
    }
}
