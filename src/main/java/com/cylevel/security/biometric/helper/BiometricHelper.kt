/*
 * Answers whether the device can use, and has set up, a fingerprint or a screen lock, and drives
 * the flows that follow. prompt opens the system's credential confirmation on behalf of a
 * fragment, and showDeviceSecurityAlert asks the user to set a lock. The companion checks only the
 * OS version, while the instance checks read the fingerprint manager and the keyguard through the
 * context given at construction.
 */
package com.cylevel.security.biometric.helper

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.support.v7.app.AlertDialog
import com.cylevel.devicesecurity.openLockScreenSettings
import com.cylevel.frances_provider.R

/**
 * The device's lock and biometric state, the device-credential prompt, and the alert shown when
 * the device has no screen lock. context is the current activity where there is one.
 */
class BiometricHelper(private val context: Context) {

    /**
     * Static version checks, usable before any instance exists.
     */
    companion object {
        /**
         * Fingerprint authentication exists from Android 6.0.
         */
        fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

        /**
         * The device-credential prompt exists from Android 5.0.
         */
        fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    private val keyguardManager: KeyguardManager
        get() = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    /**
     * True when the device has a fingerprint sensor with at least one fingerprint enrolled.
     */
    fun isEnabled(): Boolean = FingerprintManagerCompat.from(context).let {
        // Both must hold: hardware with no enrolled fingerprint counts as not enabled.
        it.isHardwareDetected && it.hasEnrolledFingerprints()
    }

    /**
     * True when the device is locked with a PIN, pattern or password.
     */
    fun isDeviceSecure(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) keyguardManager.isDeviceSecure
        else keyguardManager.isKeyguardSecure

    /**
     * Opens the device-credential screen; its result reaches fragment.onActivityResult with
     * requestCode. Nothing opens on a device without a screen lock.
     */
    fun prompt(fragment: Fragment, requestCode: Int) {
        // createConfirmDeviceCredentialIntent needs Android 5.0, the level isAvailable checks; its
        // title and subtitle come from string resources.
        keyguardManager.createConfirmDeviceCredentialIntent(
            context.getString(R.string.biometric_title),
            context.getString(R.string.biometric_subtitle)
        )?.let { fragment.startActivityForResult(it, requestCode) }
    }

    /**
     * Shows an alert whose button opens the lock-screen settings. Returns null, showing nothing,
     * when context is not an activity.
     */
    fun showDeviceSecurityAlert(): AlertDialog? = (context as? Activity)?.let { activity ->
        AlertDialog.Builder(activity)
            .setTitle(R.string.device_security_title)
            .setMessage(R.string.device_security_message)
            .setCancelable(false)
            .setPositiveButton(R.string.device_security_settings) { _, _ -> activity.openLockScreenSettings() }
            .show()
    }
}
