/*
 * Immutable state for the settings screen: profile and version text, the three password fields,
 * whether the change-password layout shows, and the loading flag that LoadingView requires.
 */
package com.cylevel.frances_provider.presentation.ui.settings

import com.cylevel.frances_provider.presentation.base.LoadingView

data class SettingsViewState(
    val driverName: String = "",
    val companyName: String = "",
    val versionInfo: String = "",
    val driverSignatureHash : String = "",
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmNewPassword: String = "",
    val isChangePasswordLayoutVisible: Boolean = false,
    override var isLoading: Boolean = false
) : LoadingView {

    fun isNewPasswordEmpty(): Boolean = newPassword.isEmpty()
    fun isConfirmPasswordEmpty(): Boolean = confirmNewPassword.isEmpty()

    /**
     * True only when both new and confirm fields are empty, so one filled field makes it false.
     */
    fun isPasswordChangeEmpty(): Boolean {
        return (isNewPasswordEmpty() && isConfirmPasswordEmpty())
    }
}
