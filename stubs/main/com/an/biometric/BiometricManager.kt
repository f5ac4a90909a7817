// Stand-in for the Biometric-Auth prompt library the app uses, because that library is only had in
// shrunk (obfuscated) form and is not served. It hands on to the platform's
// android.hardware.biometrics.BiometricPrompt (Android 9+) where the device can authenticate with
// biometrics, and reports through BiometricCallback why it cannot everywhere else.
package com.an.biometric

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import android.support.v4.content.ContextCompat
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat

class BiometricManager private constructor(
    private val context: Context,
    private val title: String?,
    private val subtitle: String?,
    private val description: String?,
    private val negativeButtonText: String?
) {

    /**
     * Shows the system biometric prompt and reports its outcome to callback, or reports at once
     * why no prompt can be shown here.
     */
    fun authenticate(callback: BiometricCallback) {
        // Below Android 9 this stub gives up with onSdkVersionNotSupported, unlike Biometric-Auth,
        // which from Android 6 shows its own fingerprint dialog instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onSdkVersionNotSupported()
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
        ) {
            callback.onBiometricAuthenticationPermissionNotGranted()
            return
        }
        val fingerprintManager = FingerprintManagerCompat.from(context)
        if (!fingerprintManager.isHardwareDetected) {
            callback.onBiometricAuthenticationNotSupported()
            return
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            callback.onBiometricAuthenticationNotAvailable()
            return
        }
        showPrompt(callback)
    }

    private fun showPrompt(callback: BiometricCallback) {
        val executor = context.mainExecutor
        // A null subtitle or description is shown here as empty. A missing title or button text is
        // reported only after the checks above. Biometric-Auth instead reports any of the four
        // being null as an internal error, before every other check.
        val prompt = try {
            BiometricPrompt.Builder(context)
                .setTitle(title ?: "")
                .setSubtitle(subtitle ?: "")
                .setDescription(description ?: "")
                .setNegativeButton(negativeButtonText ?: "", executor, DialogInterface.OnClickListener { _, _ ->
                    callback.onAuthenticationCancelled()
                })
                .build()
        } catch (e: IllegalArgumentException) {
            // The platform refuses a prompt without a title or negative button text.
            callback.onBiometricAuthenticationInternalError(e.message ?: e.toString())
            return
        }
        prompt.authenticate(CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onAuthenticationCancelled()
                } else {
                    callback.onAuthenticationError(errorCode, errString)
                }
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                callback.onAuthenticationHelp(helpCode, helpString)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                callback.onAuthenticationSuccessful()
            }

            override fun onAuthenticationFailed() {
                callback.onAuthenticationFailed()
            }
        })
    }

    class BiometricBuilder(private val context: Context) {
        private var title: String? = null
        private var subtitle: String? = null
        private var description: String? = null
        private var negativeButtonText: String? = null

        fun setTitle(title: String): BiometricBuilder = apply { this.title = title }

        fun setSubtitle(subtitle: String): BiometricBuilder = apply { this.subtitle = subtitle }

        fun setDescription(description: String): BiometricBuilder = apply { this.description = description }

        fun setNegativeButtonText(negativeButtonText: String): BiometricBuilder =
            apply { this.negativeButtonText = negativeButtonText }

        fun build() = BiometricManager(context, title, subtitle, description, negativeButtonText)
    }
}
