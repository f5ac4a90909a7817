/*
 * Base fragment that inflates layoutId, installs the host's toolbar and binds the view model's
 * four LiveData streams. onActivityCreated stores the activity as the navigation context, sets up
 * the toolbar, calls setUpViews, then observes the view model, so toasts, loading and navigation
 * have a context before any value arrives. States and events go to the abstract handlers, UI
 * messages become toasts, and navigation events go to the injected navigator.
 */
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

abstract class BaseFragment<S : ViewState, E : ViewEvent> : Fragment() {
    protected abstract val layoutId: Int
    protected lateinit var mNavigationContext: Context
    protected abstract val viewModel: BaseViewModel<S, E>
    /**
     * Lazy, so it is resolved once on first use and kept even when null, which happens if the host
     * is not an AppCompatActivity or has no action bar.
     */
    protected val supportActionBar by lazy {
        (activity as? AppCompatActivity)?.supportActionBar
    }
    protected val toolbar by lazy {
        (activity as? AppCompatActivity)?.findViewById<Toolbar>(R.id.toolbar)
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
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(layoutId, group, false)

    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // This throws if activity is null. It is set before observers attach, because toasts,
        // loading and navigation all read mNavigationContext.
        mNavigationContext = activity!!
        setupToolbar()
        setUpViews()
        observeViewModel()
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed; null
     * values are skipped.
     */
    protected fun observeViewModel() {
        // Lifecycle-aware observers
        viewModel.viewStates.observe(viewLifecycleOwner) { state: S? ->
            state?.let { onViewState(it) }
        }
        viewModel.viewEvents.observe(viewLifecycleOwner) { event: E? ->
            event?.let { onViewEvent(it) }
        }
        viewModel.uiMessages.observe(viewLifecycleOwner) { message: UiMessage? ->
            message?.let { showUiMessage(it) }
        }
        viewModel.navigationEvents.observe(
            viewLifecycleOwner
        ) { event: NavigationEvent? ->
            event?.let { navigate(it) }
        }
    }

    protected fun showUiMessage(uiMessage: UiMessage) {
        if (!uiMessage.message.isNullOrBlank())
            showToast(
                uiMessage.message,
                uiMessage.getColorRes()
            )
    }

    protected fun showToast(s: String?, titleRes: Int) {
        s?.let { UiHelper.showCustomToast(mNavigationContext, it, titleRes) }
    }

    /**
     * The true branch reads mNavigationContext, so calling it before onActivityCreated throws an
     * uninitialized-property error.
     */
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
        // Does nothing if there is no toolbar or it lacks a toolbar_title view.
        toolbar?.findViewById<TextView>(R.id.toolbar_title)?.text = getString(titleRes)
    }

    /**
     * If no toolbar is found, only the up arrow is enabled, and only when there is an action bar;
     * the callback is never wired.
     */
    protected fun enableNavigationBack(onNavigationBack: () -> Unit) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener {
            onNavigationBack()
        }
    }

    /**
     * The fragment's view; throws when there is none yet (support-fragment 28 has no requireView).
     */
    protected fun requireView(): View = view
        ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    /**
     * The built-in title is hidden because setToolbarTitle writes into the toolbar_title view
     * instead.
     */
    private fun setupToolbar() {
        (activity as? AppCompatActivity)?.let { activity ->
            toolbar?.let {
                activity.setSupportActionBar(it)
                activity.supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        }
    }
}
