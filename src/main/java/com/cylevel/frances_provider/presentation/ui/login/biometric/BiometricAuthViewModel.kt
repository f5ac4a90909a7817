/*
 * Runs biometric authentication for login and chooses the next screen. The state starts with a
 * prompt message published at construction. onResume and retryAuthentication start authentication
 * through the biometric manager. Its callback does one of three things: it asks the fragment for
 * its prompt, updates the state on cancel, or navigates. Success reported from the fragment sets
 * loginHandled so later resumes do nothing. Navigation then goes home or to vehicle switching,
 * depending on the stored VIN flag.
 */
package com.cylevel.frances_provider.presentation.ui.login.biometric

import com.an.biometric.BiometricCallback
import com.an.biometric.BiometricManager
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode

class BiometricAuthViewModel(
    private val biometricManager: BiometricManager,
    private val resources: ResourceReader,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    uiMessageFactory: ExceptionMapper
) : BaseViewModel<BiometricAuthViewState, BiometricAuthEvent>(
    appPreferences,
    schedulerProvider,
    uiMessageFactory
) {
    /**
     * Set only by onAuthenticationSucceeded. While it is false, every onResume starts a new
     * authentication attempt.
     */
    private var loginHandled = false

    /**
     * Always returns the latest value assigned to viewState below.
     */
    override val currentState: BiometricAuthViewState
        get() = viewState

    var viewState: BiometricAuthViewState = BiometricAuthViewState()

    init {
        viewState = viewState.copy(
            message = resources.getString(R.string.show_me_your_finger)
        )
        // Publishes the starting message before any callback can change the state.
        publishCurrentState()
    }

    fun onResume() {
        if (!loginHandled) {
            startAuthentication()
        }
    }

    fun retryAuthentication() {
        startAuthentication()
    }

    fun onAuthenticationSucceeded() {
        loginHandled = true
        navigateNext()
    }


    private fun startAuthentication() {
        biometricManager.authenticate(object :
            BiometricCallback {
            // These results fall back to the prompt event
            override fun onSdkVersionNotSupported() {
                requestPrompt()
            }

            override fun onBiometricAuthenticationNotSupported() {
                requestPrompt()
            }

            override fun onBiometricAuthenticationNotAvailable() {
                requestPrompt()
            }

            override fun onBiometricAuthenticationPermissionNotGranted() {
                requestPrompt()
            }

            // Navigates without setting loginHandled, so a later onResume starts authentication
            // again.
            override fun onAuthenticationSuccessful() {
                navigateNext()
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {}

            override fun onAuthenticationFailed() {
            }

            // Cancel is the only outcome that changes the state: it swaps the message and shows
            // the retry button. Help, failure and error results leave the state as it is.
            override fun onAuthenticationCancelled() {
                viewState = viewState.copy(
                    message = resources.getString(R.string.authentication_was_cancelled_by_user),
                    isRetryButtonVisible = true
                )
                publishCurrentState()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            }

            override fun onBiometricAuthenticationInternalError(error: String) {
            }
        })
    }

    private fun requestPrompt() {
        postEvent(BiometricAuthEvent.ShowBiometricPrompt)
    }

    private fun navigateNext() {
        // With isVinValidated true the user goes home. With false they go to the vehicle switch
        // screen in INITIAL mode.
        val mode = if (appPreferences.isVinValidated()) {
            NavigationEvent.NavigateToHome
        } else {
            NavigationEvent.NavigateToSwitchVehicleScreen(SwitchVehicleMode.INITIAL)
        }
        postNavigation(mode)
    }

}
