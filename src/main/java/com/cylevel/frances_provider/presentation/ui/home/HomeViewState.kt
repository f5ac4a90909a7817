/*
 * Holds the home screen's state: the driver name, a notification count and the loading flag that
 * LoadingView requires.
 */
package com.cylevel.frances_provider.presentation.ui.home

import com.cylevel.frances_provider.presentation.base.LoadingView

data class HomeViewState(
    val driverName: String = "",
    val notificationsCount: Int = 0,
    override var isLoading: Boolean = false
) : LoadingView {

    /**
     * Zero or a negative count both report no notifications.
     */
    fun hasNotifications(): Boolean {
        return notificationsCount > 0
    }
}
