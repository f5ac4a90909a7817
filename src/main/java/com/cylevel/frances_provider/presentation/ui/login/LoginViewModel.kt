/*
 * Runs the login screen: it keeps a LoginViewState that form edits update silently and publishes
 * it only at start and on validation. A valid submit requests an access token, saves it and then
 * calls login with the saved push registration id. If both calls succeed, it saves the credentials
 * and the driver profile to preferences and navigates to the vehicle switch screen in INITIAL
 * mode. Any failure in the chain goes to handleError.
 */
package com.cylevel.frances_provider.presentation.ui.login

import com.cylevel.security.biometric.helper.BiometricHelper
import com.cylevel.security.biometric.helper.SecureStorage
import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.api.request.LoginRequestParams
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode

class LoginViewModel(
    private val apiClient: IRestApiClient,
    private val encryptionServices: SecureStorage,
    private val systemServices: BiometricHelper,
    appPreferences: PreferenceStore,
    resources: ResourceReader,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivity: LocationEnabledCheck
) : BaseViewModel<LoginViewState, LoginEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    /**
     * Exposes the mutable state field to the base class.
     */
    override val currentState: LoginViewState
        get() = state

    var state = LoginViewState()


    /**
     * The driver code is always restored, but the password only when remember-me was saved as on.
     * For example, a saved code with remembered false gives a filled code and an empty password.
     */
    init {
        val loginInfo = LoginViewState(
            driverCode = appPreferences.getDriverCode() ?: "",
            password = if (appPreferences.isRemembered()) appPreferences.getPassword() ?: "" else "",
            isRememberMeChecked = appPreferences.isRemembered()
        )
        state = loginInfo
        publishCurrentState()
        postEvent(LoginEvent.Initial)
    }

    fun registerPushToken(token: String) {
        appPreferences.setRegId(token)
    }

    fun onDriverCodeChanged(value: String) {
        state = state.copy(driverCode = value)
    }

    fun onPasswordChanged(value: String) {
        state = state.copy(password = value)
    }

    fun onRememberMeChanged(isChecked: Boolean) {
        state = state.copy(isRememberMeChecked = isChecked)
    }

    fun onLoginClicked() {
        if (validateInput())
            performLogin()
    }

    /**
     * Both flags are set before returning so that both hints update together. For example, code "
     * " and password "x" highlight only the code hint and return false, because isBlank treats
     * whitespace as empty.
     */
    private fun validateInput(): Boolean {
        state = state.copy(isDriverCodeInputHintHighlighted = (state.driverCode.isBlank()))
        state = state.copy(isPasswordInputHintHighlighted = (state.password.isBlank()))
        publishCurrentState()
        return state.password.isNotBlank() && state.driverCode.isNotBlank()
    }

    private fun performLogin() {
        // Read once before the request; a missing registration id becomes an empty string.
        val loginParams = LoginRequestParams(appPreferences.getRegId() ?: "")
        val loginRequest = apiClient.getAccessToken(state.driverCode, state.password)
            .doOnSuccess {
                persistCredentials(it.accessToken, state.isRememberMeChecked)
                appPreferences.setAuthToken(it)
            }.flatMap {
                apiClient.login(loginParams)
            }
        // Preferences are written only after both calls succeed.
        runSingle(loginRequest,
            { loginResponse ->
                // store the credentials
                appPreferences.setDriverCode(state.driverCode)
                // Without remember-me an empty password is saved, so the next init shows an empty
                // password field.
                appPreferences.setPassword(if (state.isRememberMeChecked) state.password else "")
                appPreferences.setRemembered(state.isRememberMeChecked)
                // store the user object
                appPreferences.setDriver(
                    loginResponse.data?.run {
                        DriverInfo(
                            driverId = id, providerId = providerId, providerName = providerName,
                            driverName = driverName, driverSignature = signature
                        )
                    })
                postNavigation(NavigationEvent.NavigateToSwitchVehicleScreen(SwitchVehicleMode.INITIAL))
            }, { throwable ->
                handleError(throwable)
            })
    }

    /**
     * The if covers only clearKeys: keys are cleared when biometrics are supported and enabled and
     * remember-me is on. The token is then stored in every case, even when it is null.
     */
    private fun persistCredentials(token: String? = null, rememberMe: Boolean = true) {
        if (BiometricHelper.isSupported() && rememberMe &&
            systemServices.isEnabled()
        )
            encryptionServices.clearKeys()
        encryptionServices.storeToken(token)
    }
}
