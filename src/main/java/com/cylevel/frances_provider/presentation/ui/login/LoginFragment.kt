/*
 * Renders the login form and sends user input to LoginViewModel. setUpViews connects the text
 * fields, the remember-me checkbox and the login button to view-model methods, which change its
 * state without republishing it. Published states come back through onViewState, which writes
 * text, the checkbox, the test-version label, hint colours and the loading indicator into the
 * widgets. On creation the fragment also asks Firebase for the instance ID and hands the token to
 * the view model to save.
 */
package com.cylevel.frances_provider.presentation.ui.login

import android.content.Context
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.comman.setTextIfChanged
import com.cylevel.frances_provider.presentation.util.SimpleTextWatcher
import com.cylevel.frances_provider.presentation.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

class LoginFragment : BaseFragment<LoginViewState, LoginEvent>() {
    /**
     * Each watcher forwards only non-null text; the view model copies it into state silently, so
     * typing does not cause a re-render.
     */
    override fun setUpViews() {

        requireView().findViewById<EditText>(R.id.driverCodeEditText).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.apply {
                    viewModel.onDriverCodeChanged(toString())
                }
            }
        })
        requireView().findViewById<EditText>(R.id.passwordEditText).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.apply {
                    viewModel.onPasswordChanged(toString())
                }
            }
        })
        // Toggling the checkbox updates state the same way, with no republish.
        requireView().findViewById<AppCompatCheckBox>(R.id.rememberMeCheckBox).setOnCheckedChangeListener { _, checked ->
            viewModel.onRememberMeChanged(checked)
        }
        // Validation and the network requests both run in the view model.
        requireView().findViewById<MaterialButton>(R.id.loginTextView).setOnClickListener {
            viewModel.onLoginClicked()
        }
    }

    override val layoutId = R.layout.activity_login
    /**
     * Koin's viewModel delegate resolves LoginViewModel lazily on first access.
     */
    override val viewModel by viewModel<LoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The token arrives asynchronously. performLogin reads the saved registration id, so a
        // login before this callback sends an older id, or an empty one if none was ever saved.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult: com.google.firebase.iid.InstanceIdResult ->
            viewModel.registerPushToken(instanceIdResult.token)
        }
    }

    /**
     * Initial is the only event and needs no handling here.
     */
    override fun onViewEvent(event: LoginEvent) {
    }

    /**
     * Runs for each published state, for example after the view model starts and after each
     * validation on login.
     */
    override fun onViewState(state: LoginViewState) {
        requireView().findViewById<EditText>(R.id.driverCodeEditText).setTextIfChanged(state.driverCode)
        requireView().findViewById<EditText>(R.id.passwordEditText).setTextIfChanged(state.password)
        // If the value differs, the listener set in setUpViews fires and writes that same value
        // back into state.
        requireView().findViewById<AppCompatCheckBox>(R.id.rememberMeCheckBox).isChecked = state.isRememberMeChecked
        requireView().findViewById<TextView>(R.id.login_test_version_textview).text = state.testVersionText
        requireView().findViewById<TextView>(R.id.login_test_version_textview).makeVisibleOrGone(state.isTestVersionTextVisible)
        toggleLoading(state.isLoading)
        // Both hints are recoloured for every state, so a red hint goes back to the default as
        // soon as validation finds the field filled.
        mNavigationContext.let {
            requireView().findViewById<EditText>(R.id.driverCodeEditText).setHintTextColor(
                getHintColor(state.isDriverCodeInputHintHighlighted, it)
            )
            requireView().findViewById<EditText>(R.id.passwordEditText).setHintTextColor(
                getHintColor(
                    state.isPasswordInputHintHighlighted,
                    it
                )
            )
        }
    }

    /**
     * For example, a filled code and a blank password give the default colour for the code hint
     * and red for the password hint.
     */
    private fun getHintColor(highlighted: Boolean, it: Context) = run {
        val colorToApply = if (highlighted) R.color.red else R.color.defaultHintColor
        ContextCompat.getColor(it, colorToApply)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }

    }
}
