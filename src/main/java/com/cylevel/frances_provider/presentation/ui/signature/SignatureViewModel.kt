/*
 * Holds the captured Base64 signature and turns the fragment's actions into events, navigation or
 * messages. The fragment pushes captured or reset signatures in by plain assignment to state.
 * onSave returns the signature through a navigation event only when it is non-blank, and otherwise
 * posts an error message.
 */
package com.cylevel.frances_provider.presentation.ui.signature

import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.message.MessageType

class SignatureViewModel(
    private val resources: ResourceReader,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper
) : BaseViewModel<SignatureViewState, SignatureEvent>(appPreferences, schedulerProvider, messageFactory) {

    override val currentState: SignatureViewState
        get() = state

    /**
     * Backing value for currentState, replaced as a whole by copies.
     */
    var state: SignatureViewState = SignatureViewState()

    fun onSignatureCaptured(base64Signature: String) {
        state = state.copy(signature = base64Signature)
    }

    fun clearSignature() {
        postEvent(SignatureEvent.ClearSignature)
    }

    fun resetSignature() {
        state = state.copy(signature = "")
    }

    fun navigateBack() {
        postNavigation(NavigationEvent.NavigateBack)
    }

    fun onSave(){
        // A blank string, such as the one left after resetSignature, counts as no signature.
        if (state.hasSignature()) {
            postNavigation(NavigationEvent.NavigateBackFromSignatureWithResult(state.signature))
        } else {
            postMessage(resources.getString(R.string.draw_signature), MessageType.ERROR)
        }
    }
}
