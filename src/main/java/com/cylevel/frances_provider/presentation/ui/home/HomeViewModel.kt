/*
 * Holds the home screen's state. The driver read from preferences at construction supplies the
 * name and the ids for the unread-count request. While the screen is active, the count is fetched
 * at once with the loading indicator and then every 60 seconds without it. Each success copies the
 * count into state and publishes it, errors go to handleError, and taps on the home entries only
 * post navigation events.
 */
package com.cylevel.frances_provider.presentation.ui.home

import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.comman.rx.TickProvider
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.util.concurrent.TimeUnit

class HomeViewModel(
    private val apiClient: IRestApiClient,
    private val rxObservablesProvider: TickProvider,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivity: LocationEnabledCheck
) : BaseViewModel<HomeViewState, HomeEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    override val currentState: HomeViewState
        get() = state

    /**
     * Replaced through copy on every change and then republished; currentState reads it.
     */
    var state = HomeViewState()

    /**
     * Read once at construction, so building this view model with no stored driver throws.
     */
    private val driver: DriverInfo = appPreferences.getDriver()!!

    private var polling: Disposable? = null

    init {
        // A driver without a name shows an empty name rather than null.
        state = state.copy(driverName = driver.driverName ?: "")
        publishCurrentState()
    }

    /**
     * The unread count is fetched each time the screen is shown, then polled while it stays shown.
     */
    override fun onStateActive() {
        fetchUnreadCount(true)
        startPolling()
    }

    // The fragment always stops before it is destroyed, so the timer ends here
    override fun onStateInactive() {
        polling?.dispose()
    }

    fun onViewScheduleClicked() = postNavigation(NavigationEvent.NavigateToRidesList)

    fun onMessagesClicked() = postNavigation(NavigationEvent.NavigateToMessageHistory)

    fun onSettingsClicked() = postNavigation(NavigationEvent.NavigateToSettings)

    private fun fetchUnreadCount(showLoading: Boolean) =
        runSingle(
            single = apiClient.getUnreadMessagesCount(driver.driverId, driver.providerId),
            onSuccess = {
                state = state.copy(notificationsCount = it.data ?: 0)
                publishCurrentState()
            },
            onError = { handleError(it) },
            showLoading = showLoading
        )

    // Reloads the unread count on every tick of the timer, as the chat polls its conversation
    private fun startPolling(interval: Long = 60) {
        // Disposing first keeps a single timer, e.g. returning to the screen twice still leaves
        // only one running.
        polling?.dispose()
        polling = rxObservablesProvider.interval(
            initialDelay = interval,
            period = interval,
            unit = TimeUnit.SECONDS,
            scheduler = schedulerProvider.computation()
        )
            .observeOn(schedulerProvider.ui())
            .subscribe({ fetchUnreadCount(false) }, { Timber.e(it) })
    }
}
