/*
 * Draws the biometric login screen and carries out what its view model asks. Each resume tells the
 * view model to start authentication. Each published state sets the message text and the retry
 * button. A prompt event shows the helper's prompt with request code 301 when BiometricHelper
 * reports that it is available, and otherwise reports success at once. A RESULT_OK for that code
 * in onActivityResult also reports success, and the view model then navigates on.
 */
package com.cylevel.frances_provider.presentation.ui.login.biometric

import android.app.Activity
import android.content.Intent
import com.cylevel.security.biometric.helper.BiometricHelper
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.base.BaseFragment
import kotlinx.android.synthetic.main.activity_fingerprint.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class BiometricAuthFragment : BaseFragment<BiometricAuthViewState, BiometricAuthEvent>() {
    companion object {

        fun newInstance() = BiometricAuthFragment()

    }

    /* Fingerprint authentication */
    private val systemServices: BiometricHelper by inject()
    override val viewModel: BiometricAuthViewModel by viewModel()

    override val layoutId: Int = R.layout.activity_fingerprint

    override fun setUpViews() {

    }

    override fun onResume() {
        super.onResume()
        // Once a success has been reported, the view model skips this, so coming back from the
        // prompt does not start a new attempt.
        viewModel.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewEvent(event: BiometricAuthEvent) = handleEvent(event)

    override fun onViewState(state: BiometricAuthViewState) = renderState(state)

    protected fun renderState(state: BiometricAuthViewState) {
        activity_fingerprint_textview.text = state.message
        activity_fingerprint_refresh_button.makeVisibleOrGone(state.isRetryButtonVisible)
        // The listener is set again on every render. Retry starts authentication whatever
        // loginHandled holds.
        activity_fingerprint_refresh_button.setOnClickListener {
            viewModel.retryAuthentication()
        }
    }


    protected fun handleEvent(event: BiometricAuthEvent) {

        when (event) {
            is BiometricAuthEvent.ShowBiometricPrompt -> {
                // 301 is the request code checked in onActivityResult
                if (BiometricHelper.isAvailable())
                    systemServices.prompt(this, 301)
                else
                    viewModel.onAuthenticationSucceeded()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code leaves the view model untouched.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            viewModel.onAuthenticationSucceeded()
        }
    }
}
