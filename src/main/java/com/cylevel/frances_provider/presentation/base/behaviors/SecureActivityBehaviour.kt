/*
 * Observes an activity's lifecycle to enforce that the device has a screen lock. Each time the
 * owner starts, it asks BiometricHelper whether the device is secure. If it is not and a driver is
 * stored, it wipes preferences, stored keys and credentials, resets the key store, opens login in
 * a fresh task and finishes the owner. If no driver is stored, it only shows the security alert.
 * The dialog field is the only state shared between start and stop.
 */
package com.cylevel.frances_provider.presentation.base.behaviors

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import com.cylevel.security.biometric.helper.BiometricHelper
import com.cylevel.security.biometric.helper.SecureStorage
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import java.security.KeyStoreException

class SecureActivityBehaviour(private val appContext: Context,
                              private val systemServices: BiometricHelper,
                              private val appPreferences: PreferenceStore,
                              private val encryptionServices: SecureStorage) : LifecycleObserver {
    /**
     * Alert from the last insecure start with no stored driver; stays null until then and is what
     * stop dismisses.
     */
    private var dialog: AlertDialog? = null

    // An unsecured device signs a stored driver out and removes its keys, otherwise the system dialog is shown
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Throws(KeyStoreException::class)
    fun start(owner: LifecycleOwner) {
        when(systemServices.isDeviceSecure()) {
            true -> Unit
            false -> when {
                appPreferences.hasDriver() -> with(appPreferences) {
                    appPreferences.clearAll()
                    encryptionServices.clearStoredKeys()
                    encryptionServices.clearCredentials()
                    encryptionServices.resetKeyStore()
                    navigateToLogin()
                    // This screen ends too, so its fragment never attaches without a driver.
                    (owner as? Activity)?.finish()
                }
                else -> dialog = systemServices.showDeviceSecurityAlert()
            }
        }
    }

    /**
     * Runs on every stop, so an alert shown at start never stays up once the screen is no longer
     * visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Safe-call makes this a no-op when no alert was ever shown.
        dialog?.dismiss()
    }

    private fun navigateToLogin() {
        LoginActivity.createIntent(appContext).apply {
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
            // task's existing activities so login is the only one left.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }.also {
            appContext.startActivity(it)
        }
    }
}
