package com.cylevel.frances_provider.presentation.ui.login.biometric

import com.a.a.a_2
import com.a.a.d
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode

class BiometricAuthViewModel(
    private val biometricManager: d,
    private val resources: ResourceReader,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    uiMessageFactory: ExceptionMapper
) : BaseViewModel(
    appPreferences,
    schedulerProvider,
    uiMessageFactory
) {
    private var loginHandled = false

    override var viewState: BiometricAuthViewState = BiometricAuthViewState()

    init {
        viewState = viewState.copy(
            message = resources.getString(R.string.show_me_your_finger)
        )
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
        biometricManager.a(object :
            a_2 {
            // These results fall back to the prompt event
            override fun a() {
                requestPrompt()
            }

            override fun b() {
                requestPrompt()
            }

            override fun c() {
                requestPrompt()
            }

            override fun d() {
                requestPrompt()
            }

            override fun g() {
                navigateNext()
            }

            override fun a(errorCode: Int, errString: CharSequence) {}

            override fun e() {
            }

            override fun f() {
                viewState = viewState.copy(
                    message = resources.getString(R.string.authentication_was_cancelled_by_user),
                    isRetryButtonVisible = true
                )
                publishCurrentState()
            }

            override fun b(errorCode: Int, errString: CharSequence) {
            }

            override fun a(strHelp: String) {
            }
        })
    }

    private fun requestPrompt() {
        postEvent(BiometricAuthEvent.ShowBiometricPrompt)
    }

    private fun navigateNext() {
        val mode = if (appPreferences.isVinValidated()) {
            NavigationEvent.NavigateToHome
        } else {
            NavigationEvent.NavigateToSwitchVehicleScreen(SwitchVehicleMode.INITIAL)
        }
        postNavigation(mode)
    }

}
