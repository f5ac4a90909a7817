/*
 * Renders the home screen from HomeViewModel. setUpViews turns taps on the schedule, chat and
 * settings entries into view-model calls that navigate. onViewState shows the driver's name, the
 * unread count and the loading state. Views are Kotlin synthetic properties of activity_home, so
 * they can be used only once the view exists.
 */
package com.cylevel.frances_provider.presentation.ui.home

import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.base.BaseFragment
import kotlinx.android.synthetic.main.activity_home.*
import org.koin.android.viewmodel.ext.android.viewModel

class HomeFragment : BaseFragment<HomeViewState, HomeEvent>() {

    companion object {

        fun newInstance() = HomeFragment()

    }

    override val layoutId: Int = R.layout.activity_home
    override val viewModel: HomeViewModel by viewModel()

    override fun setUpViews() {
        setToolbarTitle(R.string.app_name)
        viewScheduleLayout.setOnClickListener { viewModel.onViewScheduleClicked() }
        chatLayout.setOnClickListener { viewModel.onMessagesClicked() }
        providerSettingLayout.setOnClickListener { viewModel.onSettingsClicked() }
    }

    /**
     * Empty because HomeEvent has no subtypes to handle.
     */
    override fun onViewEvent(event: HomeEvent) {
    }

    override fun onViewState(state: HomeViewState) {
        appUsername.text = state.driverName
        // The count text is always written, even for 0, though the badge that holds it may be
        // hidden.
        unreadMessagesCountTextView.text = state.notificationsCount.toString()
        // The badge shows only while there are unread messages
        unreadMessagesCountBadge.makeVisibleOrGone(state.hasNotifications())
        toggleLoading(state.isLoading)
    }
}
