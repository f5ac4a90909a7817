/*
 * Holds the settings screen's state and runs its actions. It builds the first state from the
 * driver saved in preferences, updates state as the user types or toggles, and turns clicks into
 * events for the fragment. A password change must pass local checks before the request is sent.
 * Logout and signature updates call the REST client through runSingle and runCompletable, and
 * failures go to handleError. Every visible change replaces state with a copy and then calls
 * publishCurrentState.
 */
package com.cylevel.frances_provider.presentation.ui.settings

import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.api.request.ChangeDefaultSignatureParams
import com.cylevel.frances_provider.api.request.ChangePasswordRequestParams
import com.cylevel.frances_provider.api.request.LogoutRequestParams
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.message.MessageType

class SettingsViewModel(private val restApiClient: IRestApiClient,
                        private val resourceProvider: ResourceReader,
                        appPreferences: PreferenceStore,
                        schedulerProvider: SchedulerProvider,
                        messageFactory: ExceptionMapper,
                        connectivity: LocationEnabledCheck) :
                        BaseViewModel<SettingsViewState, SettingsEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    override val currentState: SettingsViewState
        get() = state

    var state = SettingsViewState()
    val user: DriverInfo

    init {
        // A saved driver is required: if preferences return none, the !! throws
        // NullPointerException and the view model cannot be created.
        user = appPreferences.getDriver()!!

        // The version line fills the placeholder string with two fixed values. A missing driver
        // name, company or signature becomes an empty string, so the state never holds null.
        state = state.copy(versionInfo = String.format(resourceProvider.getString(R.string.settings_version_placeholder),
            "1.8.0", 254.toString()),
            driverName = user.driverName ?: "",
            companyName = user.providerName ?: "",
            driverSignatureHash = user.driverSignature ?: "")
        publishCurrentState()
    }

    fun goBack() {
        postNavigation(NavigationEvent.NavigateBack)
    }

    fun toggleChangePassword() {
        state = state.copy(isChangePasswordLayoutVisible = !state.isChangePasswordLayoutVisible)
        publishCurrentState()
    }

    fun onSwitchVehicleClicked() {
        postEvent(SettingsEvent.SwitchVehicle)
    }

    fun onSignatureClicked() {
        postEvent(SettingsEvent.ChangeSignature)
    }

    /**
     * The three field handlers only record the text and never publish; validatePasswordChange
     * reads the values later.
     */
    fun onOldPasswordChanged(value: String) {
        state = state.copy(currentPassword = value)
    }

    fun onNewPasswordChanged(value: String) {
        state = state.copy(newPassword = value)
    }

    fun onConfirmPasswordChanged(value: String) {
        state = state.copy(confirmNewPassword = value)
    }

    fun onSignatureChanged(signature: String) {
        updateSignature(signature)
    }

    fun onSubmitPasswordChange() {
        if(validatePasswordChange()) {
            changePassword()
        }
    }

    fun onLogoutClicked() {
        postEvent(SettingsEvent.Logout)
    }

    fun confirmLogout() {
        logout()
    }

    /**
     * The checks run in order and the first failure wins. Each one posts an error message, except
     * the empty case, which returns false silently. For example, current "abc123" and new "abc123"
     * stop at the same-password check before the stored password is compared.
     */
    private fun validatePasswordChange(): Boolean {
        when {
            state.isPasswordChangeEmpty() -> {
                return false
            }
            state.currentPassword == state.newPassword -> {
                postMessage(resourceProvider.getString(R.string.previous_password), MessageType.ERROR)
                return false
            }
            appPreferences.getPassword() != state.currentPassword -> {
                postMessage(resourceProvider.getString(R.string.old_password_incorrect), MessageType.ERROR)
                return false
            }
            // Every field, including the current password, must have at least six characters, so a
            // five-character entry in any of them fails here.
            state.currentPassword.length < 6 || state.newPassword.length < 6 || state.confirmNewPassword.length < 6 -> {
                postMessage(resourceProvider.getString(R.string.password_length), MessageType.ERROR)
                return false
            }
            state.newPassword != state.confirmNewPassword -> {
                postMessage(resourceProvider.getString(R.string.password_notmatch), MessageType.ERROR)
                return false
            }
            else -> return true
        }
    }

    private fun changePassword() {
        // The old password sent is the stored one, which validation has already matched to what
        // was typed. On success the stored password is cleared and a Logout navigation is posted.
        val params = ChangePasswordRequestParams(appPreferences.getPassword() ?: "", state.newPassword)
        runSingle(restApiClient.changePassword(params),
            onSuccess = {
                appPreferences.setPassword("")
                postNavigation(NavigationEvent.Logout)
            },
            onError = {
                handleError(it)
            })
    }

    private fun logout() {
        // Logout navigation is posted only after the server call succeeds. On error no navigation
        // happens and the failure goes to handleError.
        val params = LogoutRequestParams(user.driverId)
        runSingle(restApiClient.logout(params),
            onSuccess = {
                postNavigation(NavigationEvent.Logout)
            },
            onError = {
                handleError(it)
            })
    }

    private fun updateSignature(signature: String) {
        // The saved driver and the displayed signature change only after the upload completes, so
        // a failed upload leaves both as they were.
        val params = ChangeDefaultSignatureParams(user.driverId, signature)
        runCompletable(restApiClient.updateDefaultSignature(params),
            onComplete = {
                appPreferences.setDriver(user.copy(driverSignature = signature))
                state = state.copy(driverSignatureHash = signature)
                publishCurrentState()
            },
            onError = {
                handleError(it)
            })
    }
}
