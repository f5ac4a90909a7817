/*
 * Signature-capture screen that wires a SignaturePad and two buttons to SignatureViewModel. When
 * signing completes, the pad's bitmap is JPEG-compressed at quality 100, Base64-encoded and handed
 * to the view model, and clearing the pad resets that value. The clear button goes through the
 * view model, which posts ClearSignature back so this fragment clears the pad, which in turn fires
 * onClear. Save leaves the choice between returning the signature and showing an error to the view
 * model.
 */
package com.cylevel.frances_provider.presentation.ui.signature

import android.graphics.Bitmap
import android.widget.Button
import com.github.gcacace.signaturepad.views.SignaturePad
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.UiHelper
import com.cylevel.frances_provider.presentation.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

class SignatureFragment : BaseFragment<SignatureViewState, SignatureEvent>(){

    override val layoutId: Int = R.layout.activity_get_signature

    override val viewModel: SignatureViewModel by viewModel()

    override fun setUpViews(){

        setToolbarTitle(R.string.signature)

        enableNavigationBack {
            viewModel.navigateBack()
        }

        requireView().findViewById<SignaturePad>(R.id.signature_pad).apply {
            setOnSignedListener(object : SignaturePad.OnSignedListener {
                override fun onStartSigning() {}

                override fun onSigned() {
                    // Encodes the whole pad, not a single stroke, so each call replaces the value
                    // stored before.
                    val bitmap =
                        requireView().findViewById<SignaturePad>(R.id.signature_pad).signatureBitmap
                    val base64Signature = UiHelper.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100)
                    viewModel.onSignatureCaptured(base64Signature)
                }

                override fun onClear() {
                    viewModel.resetSignature()
                }
            })
        }

        requireView().findViewById<Button>(R.id.clearButton).setOnClickListener {
            viewModel.clearSignature()
        }

        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener {
            viewModel.onSave()
        }
    }

    override fun onViewEvent(event: SignatureEvent) {
        when (event) {
            is SignatureEvent.ClearSignature -> {
                // Clearing the pad triggers onClear above, which empties the stored signature.
                requireView().findViewById<SignaturePad>(R.id.signature_pad).clear()
            }
        }
    }

    override fun onViewState(state: SignatureViewState) {
        render(state)
    }

    /**
     * Draws nothing from state, because the pad keeps its own drawing.
     */
    protected fun render(state: SignatureViewState) {
    }

    companion object{
        fun create(): SignatureFragment{
            return SignatureFragment()
        }
    }
}
