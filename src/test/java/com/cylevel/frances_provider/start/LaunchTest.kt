/*
 * Starts the app through its launcher intent and checks the splash screen's delayed start. With no
 * usable driver it opens login, and once a driver is logged in it opens the biometric unlock.
 * start() lets the main looper advance: nothing may be started by 1400 ms, and the next screen
 * must be started by 1500 ms. The second test pauses the splash partway through and checks that
 * the start waits until it resumes and then happens exactly once.
 */
package com.cylevel.frances_provider.start

import android.app.Activity
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.activity.SplashScreen
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.frances_provider.presentation.ui.login.biometric.BiometricAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 1: the launcher's splash migrates the preferences, then opens Login or the biometric unlock. */
class LaunchTest : AppTest() {
    private fun start(): Activity {
        // The launcher intent for the app's own package resolves to the splash.
        launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        idle(1400)
        assertNull("nothing opens before 1.5 s", shadowOf(app).peekNextStartedActivity())
        // Together with the 1400 ms above, this bounds the start to the last 100 ms before 1.5 s.
        idle(100)
        return follow()
    }

    @Test
    fun firstStartLogsInThenNextStartUnlocks() {
        // A driver left by a version before the preferences' version 3 is dropped by the migration.
        preferences.setDriver(com.cylevel.frances_provider.api.DriverInfo(101, 7, "Harbor Transit", "Alex Morgan", null))
        val login = start()
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertFalse(preferences.hasDriver())

        logIn<Activity>()
        // A second start, now with a logged-in driver, must land on the biometric unlock.
        assertEquals(BiometricAuthActivity::class.java, start().javaClass)
    }

    @Test
    fun leavingTheSplashBeforeTheDelayOpensNothingUntilItIsBack() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        idle(1000)
        splash.pause()
        // The time paused (1000 ms) plus the time before it already passes 1.5 s, yet nothing may
        // open while paused.
        idle(1000)
        assertNull(shadowOf(app).peekNextStartedActivity())
        splash.resume()
        // After resuming, a full 1.5 s must be enough for login to open.
        idle(1500)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The pause and resume must not queue a second start.
        assertNull("opens once", shadowOf(app).nextStartedActivity)
        splash.pause().stop().destroy()
    }
}
