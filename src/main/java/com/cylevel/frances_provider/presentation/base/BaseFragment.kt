package com.cylevel.frances_provider.presentation.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.application.ProviderApplication
import com.cylevel.frances_provider.comman.UiHelper
import com.cylevel.frances_provider.presentation.message.UiMessage
import com.cylevel.frances_provider.presentation.chatstate.AppNavigator
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import org.koin.android.ext.android.inject

abstract class BaseFragment<S : ViewState, E : ViewEvent, VM : BaseViewModel<S, E>> : Fragment() {
    protected abstract val layoutId: Int
    protected lateinit var mNavigationContext: Context
    protected abstract val viewModel2: VM
    /**
     * This is evaluated once and cached. It stays null if the host is not an AppCompatActivity.
     */
    protected val supportActionBar by lazy {
        (o() as? AppCompatActivity)?.g()
    }
    protected val toolbar by lazy {
        (o() as? AppCompatActivity)?.findViewById<Toolbar>(R.id.toolbar)
    }
    protected val mNavigator: AppNavigator by inject()
    protected abstract fun setUpViews()
    protected abstract fun onViewEvent(event: E)
    protected abstract fun onViewState(state: S)

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // Passing true would attach it twice.
        return inflater.inflate(layoutId, group, false)

    }

    override fun e(bundle: Bundle?) {
        super.e(bundle)
        // This throws if o() returns null. It is set before observers attach, because toasts,
        // loading and navigation all read mNavigationContext.
        mNavigationContext = o()!!
        // This must run before setUpViews. supportActionBar and toolbar are lazy and keep their
        // first value, so reading them earlier could cache a missing bar.
        setupToolbar()
        setUpViews()
        observeViewModel()
    }

    protected fun observeViewModel() {
        // Lifecycle-aware observers
        viewModel2.viewStates.observe(this) { state: S? ->
            state?.let { onViewState(it) }
        }
        viewModel2.viewEvents.a(this) { event: E? ->
            event?.let { onViewEvent(it) }
        }
        viewModel2.uiMessages.a(this) { message: UiMessage? ->
            message?.let { showUiMessage(it) }
        }
        viewModel2.navigationEvents.a(
            this
        ) { event: NavigationEvent? ->
            event?.let { navigate(it) }
        }
    }

    protected fun showUiMessage(uiMessage: UiMessage) {
        // Null or blank messages never reach a toast, for example a success response with no text.
        if (!uiMessage.message.isNullOrBlank())
            showToast(
                uiMessage.message,
                uiMessage.colorRes
            )
    }

    protected fun showToast(s: String?, titleRes: Int) {
        s?.let { UiHelper.showCustomToast(mNavigationContext, it, titleRes) }
    }

    protected fun toggleLoading(loading: Boolean) {
        if (loading) {
            ProviderApplication.showLoading(
                mNavigationContext
            )
        } else {
            ProviderApplication.dismissProgress()
        }
    }

    protected fun navigate(event: NavigationEvent) {
        mNavigator.navigate(mNavigationContext, event)
    }

    protected fun setToolbarTitle(titleRes: Int) {
        // Nothing happens when there is no toolbar or it has no R.id.toolbar_title view.
        toolbar?.findViewById<TextView>(R.id.toolbar_title)?.text = a(titleRes)
    }

    protected fun enableNavigationBack(onNavigationBack: () -> Unit) {
        supportActionBar?.a(true)
        toolbar?.setNavigationOnClickListener {
            onNavigationBack()
        }
    }

    private fun setupToolbar() {
        (o() as? AppCompatActivity)?.let { activity ->
            toolbar?.let {
                activity.setSupportActionBar(it)
                activity.g()?.b(false)
            }
        }
    }
}
