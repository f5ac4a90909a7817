/*
 * Immutable snapshot of the login form: the field contents, remember-me, the hint highlights set
 * by validation, an optional test-version label and the LoadingView loading flag.
 */
package com.cylevel.frances_provider.presentation.ui.login

import com.cylevel.frances_provider.presentation.base.LoadingView

data class LoginViewState(
    val driverCode: String = "",
    val password: String = "",
    val isRememberMeChecked: Boolean = false,
    val isDriverCodeInputHintHighlighted: Boolean = false,
    val isPasswordInputHintHighlighted: Boolean = false,
    val testVersionText: String = "",
    val isTestVersionTextVisible: Boolean = false,
    override var isLoading: Boolean = false
) : LoadingView
