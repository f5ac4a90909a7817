/*
 * Checks the layer under the screens. Every Koin definition must resolve once a driver is stored.
 * A missing network must stop login before any request, with the check-internet toast. A server
 * that gives no HTTP reply must yield the generic error toast. The preference storage must keep
 * the driver and driver code readable by a fresh instance while storing none of their text in
 * plain form.
 */
package com.cylevel.frances_provider.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.data.preferences.PreferenceStorage
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.security.biometric.helper.SecureStorage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf

/** The base layer the jobs rest on: Koin's definitions, runSingle's rules, the encrypted preferences. */
class CoreTest : AppTest() {
    @Test
    fun koinResolvesEveryDefinitionForAStoredDriver() {
        logIn<Activity>()
        // Reaches into Koin's root scope to list every registered definition rather than naming
        // them one by one.
        val scope = KoinContextHandler.get()._scopeRegistry.rootScope
        val definitions = scope._scopeDefinition.definitions
        // Guards against an empty or partial registry passing the loop below trivially.
        assertTrue(definitions.size > 20)
        // Resolves each definition by its primary type and qualifier with no parameters; any
        // definition that cannot be built throws and fails the test.
        definitions.forEach { scope.get<Any>(it.primaryType, it.qualifier, null) }
    }

    @Test
    fun noConnectionPostsTheMessageAndSendsNothing() {
        val login = launch<LoginActivity>(LoginActivity.createIntent(app))
        // A null active network makes the device look offline to the connectivity check.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        login.type(R.id.driverCodeEditText, "D1001")
        login.type(R.id.passwordEditText, "secret1")
        login.click(R.id.loginTextView)
        idle(500)
        assertEquals(app.getString(R.string.check_internet), lastToast())
        assertTrue(server.requestLog.isEmpty())
    }

    @Test
    fun failureWithoutAnHttpReplyPostsTheGenericMessage() {
        val screen = logIn<Activity>()
        // With the server shut down the request fails with no HTTP reply at all, the case that
        // must fall back to the generic message.
        server.shutdown()
        screen.type(R.id.vehicleVinCodeEditText, "1FBAX2CM6KKA12345")
        screen.click(R.id.confirmButton)
        // runCatching treats a throwing lastToast call as no toast yet, so the wait keeps polling
        // until the generic message shows.
        waitUntil { runCatching { lastToast() }.getOrNull() == app.getString(R.string.sorry_smth_went_wrong) }
    }

    @Test
    fun preferencesRoundTripTheDriverEncrypted() {
        val driver = DriverInfo(101, 7, "Harbor Transit", "Alex Morgan", "c2lnbmF0dXJl")
        preferences.setDriver(driver)
        preferences.setDriverCode("D1001")
        assertEquals(driver, preferences.getDriver())
        // A new storage over the same files reads it back; none of the stored text is plain.
        val again = PreferenceStorage(app, Gson(), SecureStorage(app))
        assertEquals(driver, again.getDriver())
        assertEquals("D1001", again.getDriverCode())
        // Joins every stored value in the app's preference file into one string so each plain
        // value can be searched for.
        val stored = app.getSharedPreferences("com.cylevel.frances_provider", Context.MODE_PRIVATE).all.values.joinToString()
        listOf("Alex Morgan", "Harbor", "c2lnbmF0dXJl", "D1001").forEach { assertFalse(it, stored.contains(it)) }
    }
}
