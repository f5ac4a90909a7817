/*
 * Checks the unlock screen for a driver already logged in. Without biometrics it falls back to the
 * device credential screen. A confirmed credential leads to Home when the vehicle is validated, or
 * to switch vehicle in mode 0 otherwise. With a fingerprint enrolled and the permissions granted
 * it shows a biometric prompt instead. A cancelled prompt shows a message and a retry button that
 * starts a new prompt.
 */
package com.cylevel.frances_provider.login

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.login.biometric.BiometricAuthActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/** Job 3: a stored driver unlocks with biometrics or, failing that, the device credential. */
class BiometricUnlockTest : AppTest() {
    private fun open(): BiometricAuthActivity = launch(BiometricAuthActivity.createIntent(app))

    @Test
    fun deviceCredentialOpensHomeOrSwitchVehicle() {
        logIn<Activity>()
        // Each pass sets the stored validation flag before opening, so the same credential success
        // must route to a different screen.
        for ((validated, next) in listOf(true to HomeActivity::class.java, false to SwitchVehicleActivity::class.java)) {
            preferences.setVinValidated(validated)
            val unlock = open()
            val prompt = shadowOf(unlock).nextStartedActivityForResult
            // Without biometrics set up, the screen asks the system credential screen for a
            // result.
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.intent.action)
            // Masked to 16 bits because support activities may add upper bits to the request code;
            // for example, 0x1012D compares as 301.
            assertEquals(301, prompt.requestCode and 0xffff)
            // Clears the queue so the next started activity is the one the result triggers.
            shadowOf(app).clearNextStartedActivities()
            // RESULT_OK with no data stands for a confirmed credential.
            shadowOf(unlock).receiveResult(prompt.intent, Activity.RESULT_OK, null)
            idle()
            val started = shadowOf(app).nextStartedActivity
            assertEquals(next.name, started.component!!.className)
            // Mode is checked only on the switch-vehicle route; -1 as the default catches a
            // missing extra.
            if (!validated) assertEquals(0, started.getIntExtra("mode", -1))
        }
    }

    @Test
    fun cancelledBiometricPromptOffersRetry() {
        logIn<Activity>()
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT)
        // The fingerprint feature, detected hardware and one enrolled fingerprint make biometrics
        // available, so the screen uses the prompt.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        val unlock = open()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        idle()
        assertEquals(app.getString(R.string.authentication_was_cancelled_by_user),
            unlock.findViewById<TextView>(R.id.activity_fingerprint_textview).text.toString())
        assertEquals(View.VISIBLE, unlock.findViewById<View>(R.id.activity_fingerprint_refresh_button).visibility)

        // Reset drops the cancelled session so the prompt the retry opens becomes the current one.
        ShadowBiometricPrompt.reset()
        unlock.click(R.id.activity_fingerprint_refresh_button)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // This test never sets the validation flag, so success after the retry leads to switch
        // vehicle.
        assertEquals(SwitchVehicleActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
