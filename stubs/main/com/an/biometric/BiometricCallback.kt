// Stand-in for the Biometric-Auth prompt library the app uses, because that library is only had in
// shrunk (obfuscated) form and is not served: the callback, one method per outcome.
package com.an.biometric

interface BiometricCallback {
    /** The platform is older than Android 9, which brought the system biometric prompt. */
    fun onSdkVersionNotSupported()

    /** The device has no biometric sensor. */
    fun onBiometricAuthenticationNotSupported()

    /** The sensor is there but no biometric is enrolled. */
    fun onBiometricAuthenticationNotAvailable()

    /** The app does not hold the permission to use the sensor. */
    fun onBiometricAuthenticationPermissionNotGranted()

    /** The prompt could not be shown, e.g. a required text is missing. */
    fun onBiometricAuthenticationInternalError(error: String)

    /** A biometric was read but not recognised; the prompt stays open. */
    fun onAuthenticationFailed()

    /** The user dismissed the prompt or pressed its negative button. */
    fun onAuthenticationCancelled()

    fun onAuthenticationSuccessful()

    fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence)

    fun onAuthenticationError(errorCode: Int, errString: CharSequence)
}
