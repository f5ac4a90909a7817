/*
 * Renders the settings screen and forwards every user action to SettingsViewModel, which answers
 * with whole view states and one-off events. setUpViews wires the clicks and the three password
 * fields to view-model calls; onViewState redraws the screen from each state; onViewEvent turns
 * events into a logout dialog or activity launches. The signature screen is started for result
 * with request code 301, and onActivityResult passes a non-empty returned signature back to the
 * view model for upload.
 */
package com.cylevel.frances_provider.presentation.ui.settings

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.UiHelper
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.base.BaseFragment
import com.cylevel.frances_provider.presentation.ui.signature.SignatureActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode
import com.cylevel.frances_provider.presentation.util.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_setting_screen.*
import timber.log.Timber
import org.koin.android.viewmodel.ext.android.viewModel

class SettingsFragment : BaseFragment<SettingsViewState, SettingsEvent>() {

    companion object {

        fun newInstance() = SettingsFragment()

    }

    override val viewModel: SettingsViewModel by viewModel()

    /**
     * Only a successful result that carries data is handled. The request code must match the 301
     * used when the signature screen is launched in onViewEvent, and an empty or missing result
     * string is dropped, so no blank signature is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringExtra("result")
            when (requestCode) {
                301 -> {
                    if (!result.isNullOrEmpty())
                        viewModel.onSignatureChanged(result)
                }
            }
        }
    }

    override val layoutId = R.layout.activity_setting_screen

    override fun setUpViews() {
        setToolbarTitle(R.string.setting)
        enableNavigationBack { viewModel.goBack() }
        changePasswordTextView.setOnClickListener { viewModel.toggleChangePassword() }
        switchVehicleTextView.setOnClickListener { viewModel.onSwitchVehicleClicked() }
        logoutTextView.setOnClickListener { viewModel.onLogoutClicked() }
        signatureImageView.setOnClickListener { viewModel.onSignatureClicked() }
        submitChangePasswordTextView.setOnClickListener { viewModel.onSubmitPasswordChange() }

        // Each keystroke copies the field's whole text into the view model's state. The view model
        // does not publish on these calls, so typing does not redraw the screen.
        oldPasswordEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onOldPasswordChanged(s.toString())
            }
        })

        newPasswordEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onNewPasswordChanged(s.toString())
            }
        })


        confirmPasswordEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onConfirmPasswordChanged(s.toString())
            }
        })
    }

    override fun onViewState(state: SettingsViewState) {
        driverNameTextView.text = state.driverName
        companyNameTextView.text = state.companyName
        changePasswordLayout.makeVisibleOrGone(state.isChangePasswordLayoutVisible)

        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // single-argument form. Both forms turn the markup in the version text into spans.
        val formattedText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            toSpannedModern(state.versionInfo)
        } else {
            toSpannedLegacy(state.versionInfo)
        }
        appVersionTextView.setText(formattedText, TextView.BufferType.SPANNABLE)

        toggleLoading(state.isLoading)

        // If decoding the stored signature text throws, the exception is only logged and
        // setImageBitmap is skipped. The image view then keeps whatever it showed before.
        try {
            signatureImageView.setImageBitmap(UiHelper.decodeBase64Bitmap(state.driverSignatureHash))
        }catch (e: Exception){
            Timber.d("Driver signature hash is corrupted")
        }
    }

    /**
     * Signature capture is started for result with code 301 so that its reply reaches
     * onActivityResult. Vehicle switching is a plain launch in SETTINGS mode that expects no
     * reply.
     */
    override fun onViewEvent(event: SettingsEvent) {
        when(event) {
            is SettingsEvent.Logout -> showLogoutDialog()
            is SettingsEvent.ChangeSignature -> startActivityForResult(SignatureActivity.createIntent(mNavigationContext), 301)
            is SettingsEvent.SwitchVehicle -> startActivity(SwitchVehicleActivity.createIntent(mNavigationContext, SwitchVehicleMode.SETTINGS))
        }
    }

    /**
     * Logout confirmation dialog with no title that does not close on taps outside it. No only
     * dismisses it, while Yes dismisses it and then calls confirmLogout.
     */
    private fun showLogoutDialog() {
        val dialog = Dialog(mNavigationContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.alert_addmember)

        val layoutParams: WindowManager.LayoutParams?
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The navigation context is cast to Activity to read the screen size, so it must be an
        // Activity or this line throws ClassCastException.
        val window = (mNavigationContext as Activity).windowManager
        val outMetrics = DisplayMetrics()
        window.defaultDisplay.getMetrics(outMetrics)
        // The dialog is three quarters of the screen width and wraps its content in height. For
        // example, a 1080-pixel-wide display gives 1080 * 3 / 4 = 810 pixels.
        val dialogWindowWidth = outMetrics.widthPixels * 3 / 4
        layoutParams = WindowManager.LayoutParams()
        // Copying the window's current attributes first keeps its other settings; only width and
        // height are overridden before the attributes are written back.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = dialogWindowWidth
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = layoutParams


        val headerTextView: TextView = dialog.findViewById(R.id.headerTextView)
        val contentTextView: TextView = dialog.findViewById(R.id.contentTextView)
        val noButton: TextView = dialog.findViewById(R.id.noTextView)
        val yesButton: TextView = dialog.findViewById(R.id.yesTextView)
        noButton.setBackgroundColor(ContextCompat.getColor(mNavigationContext, R.color.error))

        headerTextView.setText(R.string.logout_header)
        contentTextView.setText(R.string.logout_content)
        noButton.setOnClickListener(DismissDialogClickListener(dialog))
        yesButton.setOnClickListener {
            dialog.dismiss()
            viewModel.confirmLogout()
        }
        dialog.show()
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun toSpannedModern(s: String): Spanned {
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
    }

    private fun toSpannedLegacy(s: String): Spanned {
        return Html.fromHtml(s)
    }
}
